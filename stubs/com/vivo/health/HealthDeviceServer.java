// Stand-in for the health app's side of the VIPC data bus (package com.vivo.health), which only
// the phone maker's phones have. It answers this app's requests on schema biz_device_schema with
// the watches a run gives it: ACTION_DEVICE_LIST with every watch, ACTION_DEVICE_DYNAMIC with the
// watch of the asked mac. Its provider is the app's own VipcProvider under the health app's
// authority, com.vivo.health.vipc.
package com.vivo.health;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.vipc.databus.request.Param;
import com.vivo.vipc.databus.request.Response;
import com.vivo.vipc.databus.request.Server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HealthDeviceServer extends Server {
    private final Map<String, JsonObject> watches = new ConcurrentHashMap<>();

    @Override
    public String getContentProviderPkgName() {
        return "com.vivo.health";
    }

    @Override
    public String getSchema() {
        return "biz_device_schema";
    }

    /**
     * A bound watch, connected or not, at the given battery level.
     */
    public void putWatch(String mac, String name, int battery, boolean connected) {
        JsonObject watch = new JsonObject();
        watch.addProperty("mac", mac);
        watch.addProperty("deviceName", name);
        watch.addProperty("battery", battery);
        watch.addProperty("connected", connected);
        watch.addProperty("productId", 20);
        watches.put(mac, watch);
    }

    public void removeWatch(String mac) {
        watches.remove(mac);
    }

    @Override
    public Response process(Param param) {
        JsonObject request = JsonParser.parseString(param.getStringData()).getAsJsonObject();
        String action = request.get("action").getAsString();
        JsonObject data = new JsonObject();
        if ("ACTION_DEVICE_LIST".equals(action)) {
            JsonArray list = new JsonArray();
            watches.values().forEach(list::add);
            data.add("deviceList", list);
        } else if ("ACTION_DEVICE_DYNAMIC".equals(action)) {
            JsonObject watch = watches.get(request.getAsJsonObject("params").get("mac").getAsString());
            if (watch == null) {
                return Response.obtainData(answer(action, 1, data));
            }
            data.add("device", watch);
        } else {
            return Response.obtainData(answer(action, 1, data));
        }
        return Response.obtainData(answer(action, 0, data));
    }

    private static String answer(String action, int code, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("action", action);
        answer.addProperty("code", code);
        answer.add("data", data);
        return answer.toString();
    }
}

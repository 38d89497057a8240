package com.vivo.devicepower.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.devicepower.model.Device;
import com.vivo.health.HealthDeviceServer;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.device.DeviceUtil;
import devices.DeviceManager;
import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class WatchHelperTest {
    private static Device watch() {
        int index = DeviceUtil.indexOfFirstType(DeviceManager.getInstance().getDevices(), 20);
        return index == -1 ? null : DeviceManager.getInstance().getDevice(index);
    }

    @Test
    public void healthAppWatchShowsAndItsRemovalPushTakesItAway() throws Exception {
        Host host = new Host();
        host.bluetoothPermission(true);
        HealthDeviceServer health = host.startHealthApp();
        health.putWatch("11:22:33:44:55:66", "My Watch", 65, true);
        host.startService();
        health.register();
        host.send(6);
        host.waitFor(() -> watch() != null);
        assertNotNull(watch());
        assertEquals(65, watch().getPower());

        // The health app pushes the watch's removal to this app's server.
        AtomicReference<Response> answer = new AtomicReference<>();
        Request.obtain("com.vivo.health", "biz_device_schema_remote").action(Request.Action.REQUEST_ONLY)
                .body("{\"action\":\"ACTION_DEVICE_REMOVE\",\"params\":{\"mac\":\"11:22:33:44:55:66\"}}")
                .asyncCall().onSubscribe(answer::set);
        host.waitFor(() -> answer.get() != null);
        JsonObject result = JsonParser.parseString(answer.get().getStringData()).getAsJsonObject();
        assertEquals("ACTION_DEVICE_REMOVE", result.get("action").getAsString());
        assertEquals(0, result.get("code").getAsInt());
        assertNull(watch());

        // A pushed addition brings a watch back; its list comes as a JSON string.
        answer.set(null);
        Request.obtain("com.vivo.health", "biz_device_schema_remote").action(Request.Action.REQUEST_ONLY)
                .body("{\"action\":\"ACTION_DEVICE_ADD\",\"params\":{\"deviceList\":"
                        + "\"[{\\\"mac\\\":\\\"11:22:33:44:55:77\\\",\\\"deviceName\\\":\\\"Band\\\",\\\"battery\\\":30,\\\"connected\\\":true}]\"}}")
                .asyncCall().onSubscribe(answer::set);
        host.waitFor(() -> answer.get() != null);
        assertEquals(0, JsonParser.parseString(answer.get().getStringData()).getAsJsonObject().get("code").getAsInt());
        assertEquals(30, watch().getPower());
    }

    @Test
    public void withoutTheHealthAppThereIsNoWatch() throws Exception {
        Host host = new Host();
        host.bluetoothPermission(true);
        host.startService();
        host.send(6);
        host.idle(4000);
        assertNull(watch());
    }
}

/*
 * Persists device state in three SharedPreferences files: per-MAC timestamps, a JSON device list,
 * and a flag for whether permission requests are allowed. All access goes through the application
 * context in private mode, and writes use apply(), so they complete asynchronously. The device
 * list is read with Gson one array element at a time. A marker key in the list file wipes its
 * older contents on the first read.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.vivo.devicepower.model.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceStorage {
    private final static String SP_NAME_DEVICE_TIME = "SP_device_power_time";
    private final static String SP_NAME_DEVICE_LIST = "SP_DeviceList";
    private static final String KEY_DEVICE_LIST = "deviceList";
    /**
     * The presence of this key shows that the list file was already wiped once. The code only
     * checks that it exists and never uses its boolean value.
     */
    private static final String KEY_IS_NEED_CLEAR_DATA_FOR_CODE_LINE = "is_need_clear_data_for_code_line";
    private static final String SP_ALLOW_REQUEST_PERMISSION = "SP_AllowRequestPermission";
    private static final String KEY_IS_ALLOW_REQUEST_PERMISSION = "isAllowRequestPermission";

    /**
     * Stores the time under the MAC address as the key, replacing any earlier value for that
     * address.
     */
    public static void saveDeviceTime(Context context, String macAddress, long time) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context
                .getApplicationContext()
                .getSharedPreferences(SP_NAME_DEVICE_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(macAddress, time);
        edit.apply();
    }

    /**
     * Defaults to true when nothing has been stored; a null context gives false.
     */
    public static boolean isAllowRequestPermission(Context context) {
        if (context == null) {
            return false;
        }
        return context.getApplicationContext()
                .getSharedPreferences(SP_ALLOW_REQUEST_PERMISSION, Context.MODE_PRIVATE)
                .getBoolean(KEY_IS_ALLOW_REQUEST_PERMISSION, true);
    }

    /**
     * On the first call, when the marker is absent, the whole file is cleared, the marker is
     * written and an empty list is returned. After that, an absent or empty stored string returns
     * null, and so does text that does not parse as a JSON array of Device objects. Callers must
     * handle null as well as an empty list.
     */
    public static List<Device> loadDeviceList(Context context) {
        List<Device> list = null;
        if (context == null) {
            return new ArrayList<>();
        }
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME_DEVICE_LIST, Context.MODE_PRIVATE);
        boolean isNeedHandleDataError = false;
        if (sp != null && !sp.contains(KEY_IS_NEED_CLEAR_DATA_FOR_CODE_LINE)) {
            SharedPreferences.Editor editor = sp.edit();
            // The clear and the marker write are committed together by one apply(), so the next
            // call sees the marker and takes the parse path.
            editor.clear();
            editor.putBoolean(KEY_IS_NEED_CLEAR_DATA_FOR_CODE_LINE, false).apply();
            isNeedHandleDataError = true;
        }
        if (!isNeedHandleDataError) {
            String tempDeviceListString = sp.getString(KEY_DEVICE_LIST, "");
            if (tempDeviceListString == null || "".equals(tempDeviceListString)) {
                return null;
            }

            try {
                JsonElement je = JsonParser.parseString(tempDeviceListString);
                JsonArray ja = je.getAsJsonArray();
                List<Device> devices = new ArrayList<>();
                for (JsonElement device : ja) {
                    Device deviceEntity = new Gson().fromJson(device, Device.class);
                    devices.add(deviceEntity);
                }
                list = devices;
            } catch (Exception e) {
                list = null;
            }
            return list;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static void setAllowRequestPermission(Context context, boolean res) {
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences(SP_ALLOW_REQUEST_PERMISSION, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(KEY_IS_ALLOW_REQUEST_PERMISSION, res);
        edit.apply();
    }
}

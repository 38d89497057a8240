/*
 * Builds and sends analytics events. Parameters are copied into the shared static map
 * commonParams, given a random uuid if one is absent, handed to EventTransferProxy.singleEvent,
 * and then cleared. Each upload clears the map before filling it and again after sending, so
 * parameters do not carry over between events. canReportToday reads a saved timestamp to gate
 * once-a-day reports. sendCrossProcessVCode broadcasts the event id and map to another package
 * instead of sending them directly. reportComponentExposure assembles a widget exposure event that
 * lists devices as a JSON array.
 */
package report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.LogHelper;

import com.vivo.devicepower.model.Device;
import com.vivo.vcode.transbaseproxy.EventTransferProxy;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.BluetoothUtils;
import app.device.DevicePowerUtils;
import app.device.DeviceStorage;

public class VCodeUtils {
    public static HashMap<String, String> commonParams = new HashMap<>();

    /**
     * Maps a device type number to the string code sent in events; any unlisted type, including 0,
     * gets the default "5". The default label sits among the cases, but its position does not
     * matter because every case returns.
     */
    public static String getDeviceTypeCode(final int deviceType) {
        switch (deviceType) {

            case 1:
                return "1";
            default:

                return "5";
            case 20:
                return "3";
            case 50:
                return "2_1";
            case 51:
                return "2_2";
            case 52:
                return "2_0";
            case 60:
                return "6_1";
            case 61:
                return "6_2";
            case 62:
                return "6_0";
            case 70:
                return "7";
            case 75:
                return "4";
        }
    }

    /**
     * Reads the last saved time for key str; with no context or no entry it is epoch 0, giving
     * true. Returns true if at least 24 whole hours have passed or the saved date was yesterday.
     * Example: saved 23:30 yesterday, now 08:00 gives true. Saved 23:30 on day D, now 00:29 on D+2
     * is 24h59m, toHours gives 24, so it returns true.
     */
    public static boolean canReportToday(Context context, String str) {
        long j = 0;
        if (context != null) {
            j = context.getApplicationContext().getSharedPreferences("SP_device_power_time", 0).getLong(str, 0);
        }
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime ofInstant = LocalDateTime.ofInstant(Instant.ofEpochMilli(j), ZoneId.systemDefault());
        if (Duration.between(ofInstant, now).toHours() >= 24) {
            return true;
        }
        // Covers a report made late yesterday, less than 24 hours ago. A saved time later than now
        // gives a negative duration, so only this date check can pass; a saved time earlier today
        // returns false.
        if (now.toLocalDate().equals(ofInstant.toLocalDate().plusDays(1))) {
            return true;
        }
        return false;
    }

    @SuppressLint({"SecDev_Intent_01"})
    public static void sendCrossProcessVCode(Context context, String str, HashMap<String, String> hashMap) {
        if (context == null) {
            return;
        }
        try {
            // The intent targets one package and a fixed action. The map travels as a Serializable
            // inside a Bundle and the event id as a separate extra, so the receiver must read both
            // keys.
            Intent intent = new Intent();
            intent.setPackage("com.vivo.devicepower");
            intent.setAction("com.vivo.devicepower.vcode_cross_process_action");
            Bundle bundle = new Bundle();
            bundle.putSerializable("vcode_cross_process_map", hashMap);
            intent.putExtra("vcode_cross_process_bundle", bundle);
            intent.putExtra("vcode_cross_process_eventid", str);
            context.getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
            LogHelper.logError(e, DevicePowerUtils.newStringBuilder("sendCrossProcessVCode has exception: e->"), "VCodeUtils");
        }
    }

    public static void uploadVCodeEvent(String str, HashMap<String, String> hashMap) {
        try {
            // Clearing first drops any parameters left behind by an earlier call that threw before
            // reaching its final clear.
            commonParams.clear();
            if (!(hashMap == null || hashMap.isEmpty())) {
                commonParams.putAll(hashMap);
            }
            // A caller-supplied uuid is kept; otherwise each event gets a fresh random one.
            if (!commonParams.containsKey("uuid")) {
                commonParams.put("uuid", UUID.randomUUID().toString());
            }
            // The timestamp is taken at send time rather than passed in by the caller.
            EventTransferProxy.singleEvent("<module_id>", str, System.currentTimeMillis(), 0, commonParams);
            commonParams.clear();
        } catch (Exception e) {
            LogHelper.logError(e, DevicePowerUtils.newStringBuilder("uploadVCodeEvent has exception:"), "VCodeUtils");
        }
    }

    public static void reportComponentExposure(Context context, boolean z, Device device, List<Device> list, boolean z2, String saveTimeKey) {
        // A null device sends nothing. With a non-null device, list must not be null, because its
        // size is read without a check.
        if (device != null) {
            commonParams.clear();
            commonParams.put("is_authorized", BluetoothUtils.hasBluetoothConnectPermission(context) ? "1" : "0");
            // z picks the 2*1 labels when true and the 1*1 labels otherwise.
            commonParams.put("class_name", z ? "LockScreenWidget_2_1" : "LockScreenWidget_1_1");
            commonParams.put("size", z ? "2*1" : "1*1");
            commonParams.put("color", "0");
            commonParams.put("screen_type", "1");
            JSONArray jSONArray = new JSONArray();
            try {
                // Each non-null entry becomes one object with its 1-based list position. Skipped
                // null entries leave gaps: [A, null, B] yields sites 1 and 3. is_show is "1" only
                // for entries equal to device.
                for (int i = 0; i < list.size(); i++) {
                    Device device2 = list.get(i);
                    if (device2 != null) {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("device_name", device2.getName());
                        jSONObject.put("device_type", getDeviceTypeCode(device2.getType()));
                        jSONObject.put("site", i + 1);
                        jSONObject.put("is_show", device.equals(device2) ? "1" : "0");
                        jSONArray.put(jSONObject);
                    }
                }
            } catch (JSONException e) {
                DevicePowerUtils.logError("VCodeUtils", "component exposure has exception:" + e.getMessage());
            }
            commonParams.put("applist", jSONArray.toString());
            if (z2) {
                // With z2 set, the send time is stored under saveTimeKey before the event goes
                // out.
                DeviceStorage.saveDeviceTime(context, saveTimeKey, System.currentTimeMillis());
            }
            if (!commonParams.containsKey("uuid")) {
                commonParams.put("uuid", UUID.randomUUID().toString());
            }
            // Unlike uploadVCodeEvent, this has no try around the send, so an exception propagates
            // to the caller and leaves commonParams filled until the next clear.
            EventTransferProxy.singleEvent("<module_id>", "<module_id>|10001", System.currentTimeMillis(), 0, commonParams);
            commonParams.clear();
        }
    }
}

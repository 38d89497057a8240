/*
 * Answers requests that arrive over a VIPC data bus by parsing each payload into an SdkRequest and
 * dispatching on its action string. The add and dynamic-update actions build or refresh a single
 * device entry of type 20 in the DeviceManager list, and the remove action deletes one entry by
 * MAC. lastDevice keeps a snapshot of that entry from before each update, so
 * serverListener.onStart() is called only when the name, power, mode or charging flag really
 * changed. Every reply is a small JSON object holding the action label and a numeric code, built
 * by buildResponse. Request handling is serialized on a shared lock object.
 */
package app.devicepower.helper;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.vivo.devicepower.data.ErrorCode;
import com.vivo.devicepower.data.SdkRequest;
import com.vivo.devicepower.data.WatchDeviceData;
import com.vivo.devicepower.model.Device;
import com.vivo.vipc.databus.request.Param;
import com.vivo.vipc.databus.request.Response;
import com.vivo.vipc.databus.request.Server;

import app.device.BluetoothUtils;
import app.device.DevicePowerUtils;
import app.device.DeviceUtil;
import devices.DeviceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 手表VIPC服务端
 */
public class WatchVipcServer extends Server   {

    private final String TAG = "VivoWatchVIPCServer";
    /**
     * Required by the remove and add handlers, which reply DATA_ERROR while it is null; the
     * dynamic-update handler instead replies SUCCESS without touching the device list.
     */
    public StateNotifier serverListener;
    /**
     * Snapshot of the type-20 device as it was before the current update, compared field by field
     * afterwards to decide whether onStart() should fire.
     */
    public Device lastDevice;
    /**
     * Held by process() and again by handleDeviceAdd(); Java monitors are reentrant, so the nested
     * acquire from process() does not block.
     */
    public final Object lock = new Object();

    public DevicePowerUtils json = new DevicePowerUtils();

    @Override
    public String getContentProviderPkgName() {
        return "com.vivo.health";
    }

    @Override
    public String getSchema() {
        return "biz_device_schema_remote";
    }

    @Override
    public Response process(Param param) {
        // One request at a time, because the handlers read and rewrite both lastDevice and the
        // shared DeviceManager list.
        synchronized (lock) {
            DevicePowerUtils.logDebug(TAG, "process: param:" + param);
            SdkRequest request = null;
            try {
                // A malformed payload is only logged; request stays null and the method falls
                // through to the NO_OP reply below.
                request = (SdkRequest) json.parseJsonObject(param.getStringData(), SdkRequest.class);
            } catch (Exception e) {
                DevicePowerUtils.logError(TAG, "process SdkRequest error");
            }
            if (request != null) {
                if (TextUtils.isEmpty(request.action)) {
                    // A parsed request with a null or empty action gets DATA_ERROR with an empty
                    // action label, unlike unknown actions, which get NO_OP.
                    return buildResponse(ErrorCode.DATA_ERROR.getErrorCode(), "");
                } else {
                    String action = request.action;
                    DevicePowerUtils.logDebug(TAG, "process: action:" + action);

                    switch (action) {
                        case "ACTION_DEVICE_LIST":
                            //设备列表
                            return handleDeviceList(request.params);
                        case "ACTION_VERSION":
                            //SDK版本号
                            return handleVersion(request.params);
                        case "ACTION_DEVICE_REMOVE":
                            //设备移除
                            DevicePowerUtils.logDebug(TAG, "process: ACTION_DEVICE_REMOVE");
                            Response removeResponse = handleDeviceRemove(request.params);
                            Objects.requireNonNull(removeResponse);
                            return removeResponse;
                        case "ACTION_DEVICE_ADD":
                            //设备添加
                            DevicePowerUtils.logDebug(TAG, "process: ACTION_DEVICE_ADD");
                            Response addResponse = handleDeviceAdd(request.params);
                            Objects.requireNonNull(addResponse);
                            return addResponse;
                        case "ACTION_DEVICE_DYNAMIC":
                            //设备动态Action
                            DevicePowerUtils.logDebug(TAG, "process: ACTION_DEVICE_DYNAMIC");
                            WatchDeviceData data = DevicePowerUtils.parseWatchDataFromParams(
                                    request.params);
                            DevicePowerUtils.logDebug(TAG, "handleWatchDataUpdate start");

                            return handleWatchDataUpdate(data);
                    }
                }
            }
            // Reached when parsing failed or the action matched no case, for example "ACTION_FOO"
            // yields code NO_OP with action "".
            return buildResponse(ErrorCode.NO_OP.getErrorCode(), "");
        }
    }

    /**
     * 设备列表
     */
    public final Response handleDeviceList(HashMap<String, Object> params) {
        String deviceListStr = "";
        try {
            // A missing key or a non-string value ends in an exception (a null params map gives a
            // NullPointerException, a wrong type a ClassCastException), and the catch turns it
            // into DATA_ERROR.
            deviceListStr = (String) params.get("deviceList");
            DevicePowerUtils.logDebug(TAG, "handleDeviceList:" + deviceListStr);
            // The parsed list is not stored; the call only checks that the string parses, and a
            // parse exception changes the reply from 0 to DATA_ERROR.
            json.parseJsonList(deviceListStr, WatchDeviceData.class);
            return buildResponse(0, "ACTION_DEVICE_LIST");
        } catch (Exception e) {
            DevicePowerUtils.logError(TAG, "handleDeviceList getResponse failed");
        }
        return buildResponse(ErrorCode.DATA_ERROR.getErrorCode(),
                "ACTION_DEVICE_LIST");
    }

    /**
     * SDK版本号
     */
    public final Response handleVersion(HashMap<String, Object> params) {
        try {
            // The version is read only for logging; the reply is 0 unless the cast or a null
            // params map throws.
            String version = (String) params.get("version");
            DevicePowerUtils.logDebug(TAG, "handVersion:" + version);
            return buildResponse(0, "ACTION_VERSION");
        } catch (Exception e) {
            DevicePowerUtils.logError(TAG, "handVersion getResponse failed");
            return buildResponse(ErrorCode.DATA_ERROR.getErrorCode(),
                    "ACTION_VERSION");
        }
    }

    /**
     * 移除设备
     */
    public final Response handleDeviceRemove(HashMap<String, Object> params) {
        if (serverListener == null) {
            return buildResponse(ErrorCode.DATA_ERROR.getErrorCode(),
                    "ACTION_DEVICE_REMOVE");
        }

        try {
            String mac = (String) params.get("mac");
            Device removeDevice = null;
            // The list is scanned to the end without a break, so if several entries share the MAC
            // the last one found is removed.
            List<Device> devices = DeviceManager.getInstance().getDevices();
            for (Device device : devices) {
                if (device.getMac() != null && device.getMac().equals(mac)) {
                    removeDevice = device;
                }
            }
            DeviceManager.getInstance().removeDevice(removeDevice);
            // The listener is told after every removal attempt, whether or not a matching MAC was
            // found.
            serverListener.onStart();
            return buildResponse(0, "ACTION_DEVICE_REMOVE");
        } catch (Exception e) {
            android.util.Log.e("VivoWatchVIPCServer", "Exception: e->", e);
            return buildResponse(ErrorCode.DATA_ERROR.getErrorCode(),
                    "ACTION_DEVICE_REMOVE");
        }
    }

    /**
     * 添加设备
     */
    public final Response handleDeviceAdd(HashMap<String, Object> params) {
        synchronized (lock) {
            if (serverListener == null) {
                return buildResponse(ErrorCode.DATA_ERROR.getErrorCode(),
                        "ACTION_DEVICE_ADD");
            }

            try {
                // The list comes as a JSON string, as in handleDeviceList.
                String watchString = (String) params.get("deviceList");
                if (watchString == null) {
                    return buildResponse(ErrorCode.DATA_ERROR.getErrorCode(),
                            "ACTION_DEVICE_ADD");
                }
                List<WatchDeviceData> deviceList = json.parseJsonList(watchString, WatchDeviceData.class);
                if (deviceList == null || deviceList.size() == 0) {
                    return buildResponse(ErrorCode.DATA_ERROR.getErrorCode(),
                            "ACTION_DEVICE_ADD");
                }
                WatchDeviceData watchDeviceData = deviceList.get(0);
                Device vivoWatch = new Device();
                List<Device> devices = DeviceManager.getInstance().getDevices();
                // Looks for an existing entry of type 20; -1 means none exists yet, so a new
                // Device is filled in and added at the end.
                int vivoWatchIndex = DeviceUtil.indexOfFirstType(devices, 20);
                // A disconnected entry skips the whole block and reaches the DATA_ERROR reply
                // after the catch.
                if (watchDeviceData.isConnected()) {
                    if (vivoWatchIndex != -1) {
                        if (lastDevice == null) {
                            lastDevice = new Device();
                        }
                        Device lastDevice1 = DeviceManager.getInstance().getDevice(vivoWatchIndex);
                        if (lastDevice1 == null) {
                            return buildResponse(ErrorCode.SUCCESS.getErrorCode(),
                                    "ACTION_DEVICE_ADD");
                        }
                        // Copies the current stored values into the snapshot before vivoWatch,
                        // which is the same stored object, is modified in place below.
                        lastDevice.setDeviceValue(lastDevice1);
                        DevicePowerUtils.logDebug(TAG, "mLastWatch: " + lastDevice.toString());
                        vivoWatch = DeviceManager.getInstance().getDevice(vivoWatchIndex);
                        if (vivoWatch == null) {
                            // This early exit answers with the ACTION_DEVICE_DYNAMIC label, not
                            // ACTION_DEVICE_ADD.
                            return buildResponse(ErrorCode.SUCCESS.getErrorCode(),
                                    "ACTION_DEVICE_DYNAMIC");
                        }
                    } else {
                        // With no stored watch, a blank snapshot is used, so the change test below
                        // compares against default field values.
                        lastDevice = new Device();
                    }
                    String deviceName = watchDeviceData.getDeviceName();
                    String mac = watchDeviceData.getMac();

                    DevicePowerUtils.logDebug(TAG, "handleDeviceAdd: vivoWatch->" + vivoWatch);
                    vivoWatch.setConnected(watchDeviceData.isConnected());
                    vivoWatch.setPower(watchDeviceData.getBattery());
                    vivoWatch.setId(watchDeviceData.getProductId());
                    vivoWatch.setMac(mac);
                    vivoWatch.setName(BluetoothUtils.getConnectedAliasOrName(deviceName, mac));
                    // Two state fields are combined: if both are 0 it is not charging; if only one
                    // is nonzero, that one must equal 1; if both are nonzero, getBatteryState()
                    // decides. Example: BatterState 1 and BatteryState 0 gives true, BatterState 0
                    // and BatteryState 2 gives false.
                    if (watchDeviceData.getBatterState() == 0 && watchDeviceData.getBatteryState() == 0) {
                        vivoWatch.setCharging(false);
                    } else if (watchDeviceData.getBatteryState() == 0) {
                        vivoWatch.setCharging(watchDeviceData.getBatterState() == 1);
                    } else if (watchDeviceData.getBatterState() == 0) {
                        vivoWatch.setCharging(watchDeviceData.getBatteryState() == 1);
                    } else {
                        vivoWatch.setCharging(watchDeviceData.getBatteryState() == 1);
                    }
                    vivoWatch.setType(20);
                    DevicePowerUtils.logDebug(TAG, "handleDeviceAdd: vivoWatch end->" + vivoWatch);
                    // The threshold is strict: a battery of 16 gives mode 1, while 15 or lower
                    // gives mode 2.
                    if (watchDeviceData.getBattery() > 15) {
                        vivoWatch.setMode(1);
                    } else {
                        vivoWatch.setMode(2);
                    }
                    // An existing entry was edited in place above, so only a newly built Device
                    // has to be added.
                    if (vivoWatchIndex == -1) {
                        DevicePowerUtils.logDebug(TAG, "handleDeviceAdd: addDevice->" + vivoWatch);
                        DeviceManager.getInstance().addDevice(vivoWatch);
                        DevicePowerUtils.logDebug(TAG, "handleDeviceAdd: addDevice end");
                    }
                    // onStart() fires only when something visible changed, such as power moving
                    // from 40 to 39; the snapshot is then updated so that an identical follow-up
                    // message does not fire again.
                    if (serverListener != null &&
                            (lastDevice.getName() == null || !lastDevice.getName().equals(vivoWatch.getName())
                                    || lastDevice.getPower() != vivoWatch.getPower()
                                    || lastDevice.getMode() != vivoWatch.getMode()
                                    || lastDevice.isCharging() != vivoWatch.isCharging())) {
                        lastDevice.setDeviceValue(vivoWatch);
                        serverListener.onStart();
                    }
                    return buildResponse(0, "ACTION_DEVICE_ADD");
                }
            } catch (Exception e) {
                DevicePowerUtils.logError(TAG, "handleDeviceAdd failed");
            }
            // Reached for a disconnected first entry or after any exception in the block above.
            return buildResponse(ErrorCode.DATA_ERROR.getErrorCode(),
                    "ACTION_DEVICE_ADD");
        }
    }

    /**
     * 手表动态数据
     */
    public final Response handleWatchDataUpdate(WatchDeviceData watchDeviceData) {

        // Unlike add and remove, a missing listener is not treated as an error here, and the
        // device list is left unchanged.
        if (serverListener == null) {
            DevicePowerUtils.logDebug(TAG, "handleWatchDataUpdate: watchServerListener is null");
            return buildResponse(ErrorCode.SUCCESS.getErrorCode(),
                    "ACTION_DEVICE_DYNAMIC");
        }
        Device vivoWatch = new Device();
        List<Device> devices = DeviceManager.getInstance().getDevices();
        DevicePowerUtils.logDebug(TAG, "handleWatchDataUpdate: watchDeviceData->" + watchDeviceData);
        // A payload that parseWatchDataFromParams could not turn into data also gets SUCCESS and
        // changes nothing.
        if (watchDeviceData == null) {
            return buildResponse(ErrorCode.SUCCESS.getErrorCode(),
                    "ACTION_DEVICE_DYNAMIC");
        }
        //处理设备,是否设备已经存在?
        int vivoWatchIndex = DeviceUtil.indexOfFirstType(devices, 20);
        // A disconnect message removes the first stored device whose MAC matches, not necessarily
        // the type-20 entry found above.
        if (!watchDeviceData.isConnected()) {
            Device removeWatch = null;
            for (Device device : devices) {
                if (device.getMac() != null && device.getMac().equals(watchDeviceData.getMac
                        ())) {
                    removeWatch = device;
                    break;
                }
            }
            // An unknown MAC is not an error: the reply is SUCCESS and the listener is not called.
            if (removeWatch == null) {
                return buildResponse(ErrorCode.SUCCESS.getErrorCode(),
                        "ACTION_DEVICE_DYNAMIC");
            }
            DevicePowerUtils.logDebug(TAG, "handleWatchDataUpdate: removeDevice->" + removeWatch);
            DeviceManager.getInstance().removeDevice(removeWatch);
            DevicePowerUtils.logDebug(TAG, "handleWatchDataUpdate: removeDevice end");
            if (serverListener != null) {
                DevicePowerUtils.logDebug(TAG, "handleWatchDataUpdate watchServerListener " +
                        "onWatchChange");
                serverListener.onStart();
            }
        } else {
            // From here on the connected path repeats handleDeviceAdd's steps: snapshot the stored
            // watch, update it in place or build a new one, then notify on change.
            if (vivoWatchIndex != -1) {
                if (lastDevice == null) {
                    lastDevice = new Device();
                }
                Device lastDevice1 = DeviceManager.getInstance().getDevice(vivoWatchIndex);
                if (lastDevice1 == null) {
                    return buildResponse(ErrorCode.SUCCESS.getErrorCode(),
                            "ACTION_DEVICE_DYNAMIC");
                }
                lastDevice.setDeviceValue(lastDevice1);
                DevicePowerUtils.logDebug(TAG, "mLastWatch: " + lastDevice.toString());
                vivoWatch = DeviceManager.getInstance().getDevice(vivoWatchIndex);
                if (vivoWatch == null) {
                    return buildResponse(ErrorCode.SUCCESS.getErrorCode(),
                            "ACTION_DEVICE_DYNAMIC");
                }
            } else {
                lastDevice = new Device();
            }
            String deviceName = watchDeviceData.getDeviceName();
            String mac = watchDeviceData.getMac();
            DevicePowerUtils.logDebug(TAG, "handleWatchDataUpdate: vivoWatch->" + vivoWatch);
            vivoWatch.setConnected(watchDeviceData.isConnected());
            vivoWatch.setPower(watchDeviceData.getBattery());
            vivoWatch.setId(watchDeviceData.getProductId());
            vivoWatch.setMac(mac);
            vivoWatch.setName(BluetoothUtils.getConnectedAliasOrName(deviceName, mac));
            if (watchDeviceData.getBatterState() == 0 && watchDeviceData.getBatteryState() == 0) {
                vivoWatch.setCharging(false);
            } else if (watchDeviceData.getBatteryState() == 0) {
                vivoWatch.setCharging(watchDeviceData.getBatterState() == 1);
            } else if (watchDeviceData.getBatterState() == 0) {
                vivoWatch.setCharging(watchDeviceData.getBatteryState() == 1);
            } else {
                vivoWatch.setCharging(watchDeviceData.getBatteryState() == 1);
            }
            vivoWatch.setType(20);
            DevicePowerUtils.logDebug(TAG, "handleWatchDataUpdate: vivoWatch end->" + vivoWatch);
            // Same strict threshold as in handleDeviceAdd: battery 16 or more gives mode 1, 15 or
            // less gives mode 2.
            if (watchDeviceData.getBattery() > 15) {
                vivoWatch.setMode(1);
            } else {
                vivoWatch.setMode(2);
            }
            if (vivoWatchIndex == -1) {
                DevicePowerUtils.logDebug(TAG, "handleWatchDataUpdate: addDevice->" + vivoWatch);
                DeviceManager.getInstance().addDevice(vivoWatch);
                DevicePowerUtils.logDebug(TAG, "handleWatchDataUpdate: addDevice end");
            }
            // The null check on serverListener is always true at this point, since a null listener
            // returned earlier, so only the field comparison decides.
            if (serverListener != null &&
                    (lastDevice.getName() == null || !lastDevice.getName().equals(vivoWatch.getName())
                            || lastDevice.getPower() != vivoWatch.getPower()
                            || lastDevice.getMode() != vivoWatch.getMode()
                            || lastDevice.isCharging() != vivoWatch.isCharging())) {
                lastDevice.setDeviceValue(vivoWatch);
                DevicePowerUtils.logDebug(TAG, "handleWatchDataUpdate watchServerListener " +
                        "onWatchChange");
                serverListener.onStart();
            }
        }
        // Every path of the dynamic update replies SUCCESS, including the early exits, so the
        // caller cannot tell an applied change from an ignored one.
        return buildResponse(ErrorCode.SUCCESS.getErrorCode(),
                "ACTION_DEVICE_DYNAMIC");
    }

    /**
     * 构造Response
     */
    public final Response buildResponse(int errorCode, String action) {
        // Builds for example {"action":"ACTION_VERSION","code":0}; the process() callers pass an
        // empty action for bad or unknown requests.
        JsonObject jo = new JsonObject();
        jo.addProperty("action", action);
        jo.addProperty("code", errorCode);
        return Response.obtainData(jo.toString());
    }
}

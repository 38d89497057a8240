/*
 * Sends device-list and per-watch dynamic-data requests over an asynchronous request bus and feeds
 * the replies to a StateNotifier and the shared DeviceManager. requestDeviceList asks for all
 * watches, and its reply either reports all of them disconnected or, through notifyWatchStates,
 * notifies each watch; on the client listener, onTextUpdate then leads to requestDeviceDynamic,
 * whose reply handleWatchDataUpdate applies to the type-20 device entry. Each request calls onStop
 * before sending and each reply calls onRefresh first, so a listener can bracket a request with a
 * timeout. Replies are handled under one lock, and the Gson instance is created lazily and reused.
 */
package app.devicepower.helper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vivo.devicepower.data.WatchDeviceData;
import com.vivo.devicepower.model.Device;
import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.request.Request;
import com.vivo.vipc.databus.request.Response;

import java.util.List;

import app.device.BluetoothUtils;
import app.device.DevicePowerUtils;
import app.device.DeviceUtil;
import devices.DeviceManager;

/**
 * 手表 VIPC 远程通信客户端
 */
public class WatchVipcClient {

    /**
     * Static, so shared by all instances; notifyWatchStates overwrites it per entry, leaving the
     * MAC of the last non-null entry processed.
     */
    public static String currentMac;
    public Gson gson;
    /**
     * Serializes the two reply callbacks, so list and dynamic replies never run their handling at
     * the same time.
     */
    public final Object lock = new Object();
    /**
     * When null, both request methods return without sending, and pending replies are ignored.
     */
    public StateNotifier listener;
    /**
     * Each new request replaces the stored call reference.
     */
    public AsyncCall deviceListCall;
    public AsyncCall deviceDynamicCall;

    public static void notifyWatchStates(WatchVipcClient client, List<WatchDeviceData> watchDeviceDataList) {
        // Null entries are skipped; connected entries go to onTextUpdate and the rest to
        // onTextChange, and each MAC is still stored in currentMac even when no listener is set.
        for (WatchDeviceData watchDeviceData : watchDeviceDataList) {
            DevicePowerUtils.logDebug("VivoWatchVIPCClient", "printList watchDeviceData:" + watchDeviceData);
            if (watchDeviceData == null) {
                continue;
            }
            currentMac = watchDeviceData.getMac();
            if (watchDeviceData.isConnected()) {
                StateNotifier listener = client.listener;
                if (listener != null) {
                    listener.onTextUpdate(currentMac);
                }
            } else {
                StateNotifier listener2 = client.listener;
                if (listener2 != null) {
                    listener2.onTextChange(currentMac);
                }
            }
        }
    }

    public static void handleWatchDataUpdate(WatchVipcClient client, WatchDeviceData data) {
        if (client.listener != null) {
            DevicePowerUtils.logDebug("VivoWatchVIPCClient", "handleWatchDataUpdate: watchDeviceData->" + data);
            // Null data is treated as all watches disconnected and leads to onUpdate; connected
            // data fills the watch entry; any other data goes to onTextChange, which removes the
            // watch by MAC.
            if (data != null) {
                // Only the first type-20 entry is reused, so its fields are overwritten in place
                // whatever its MAC; a new Device is created and added only when no such entry
                // exists.
                int index = DeviceUtil.indexOfFirstType(DeviceManager.getInstance().getDevices(), 20);
                if (data.isConnected()) {
                    Device device = index != -1 ? DeviceManager.getInstance().getDevice(index) : null;
                    if (device == null) {
                        device = new Device();
                    }
                    Device vivoWatch = device;
                    String deviceName = data.getDeviceName();
                    String mac = data.getMac();
                    StringBuilder sb = new StringBuilder();
                    DevicePowerUtils.logDebug("VivoWatchVIPCClient", sb.append("handleWatchDataUpdate: vivoWatch->").append(vivoWatch).toString());
                    vivoWatch.setConnected(data.isConnected());
                    vivoWatch.setPower(data.getBattery());
                    vivoWatch.setId(data.getProductId());
                    vivoWatch.setMac(mac);
                    vivoWatch.setName(BluetoothUtils.getConnectedAliasOrName(deviceName, mac));
                    vivoWatch.setType(20);
                    DevicePowerUtils.logDebug("VivoWatchVIPCClient", "handleWatchDataUpdate: vivoWatch end->" + vivoWatch);
                    // Same threshold as for the earbuds: battery 16 gives mode 1 and battery 15
                    // gives mode 2.
                    if (data.getBattery() > 15) {
                        vivoWatch.setMode(1);
                    } else {
                        vivoWatch.setMode(2);
                    }
                    // Charging comes from getBatteryState when it is non-zero, else from
                    // getBatterState, with value 1 meaning charging; for example, getBatterState 1
                    // with getBatteryState 0 gives true, and getBatteryState 2 gives false
                    // whatever getBatterState is.
                    if (data.getBatterState() == 0 && data.getBatteryState() == 0) {
                        vivoWatch.setCharging(false);
                    } else if (data.getBatteryState() == 0) {
                        vivoWatch.setCharging(data.getBatterState() == 1);
                    } else if (data.getBatterState() == 0) {
                        vivoWatch.setCharging(data.getBatteryState() == 1);
                    } else {
                        vivoWatch.setCharging(data.getBatteryState() == 1);
                    }
                    // An existing entry was already changed in place, so only a new one needs
                    // adding.
                    if (index == -1) {
                        DevicePowerUtils.logDebug("VivoWatchVIPCClient", "handleWatchDataUpdate: addDevice->" + vivoWatch);
                        DeviceManager.getInstance().addDevice(vivoWatch);
                        DevicePowerUtils.logDebug("VivoWatchVIPCClient", "handleWatchDataUpdate: addDevice end");
                        return;
                    }
                    return;
                }
                client.listener.onTextChange(data.getMac());
                return;
            }
            DevicePowerUtils.logDebug("VivoWatchVIPCClient", "handleWatchDataUpdate watchClientListener.onAllWatchDisConnect ");
            client.listener.onUpdate();
        }
    }

    public void requestDeviceList() {
        DevicePowerUtils.logDebug("VivoWatchVIPCClient", "requestDeviceList");
        DevicePowerUtils.logDebug("VivoWatchVIPCClient", "watchClientListener: " + this.listener);
        StateNotifier stateNotifier = this.listener;
        if (stateNotifier == null) {
            return;
        }
        // onStop runs before sending; with the client listener this arms the timeout that
        // onRefresh in the reply cancels.
        stateNotifier.onStop();
        JsonObject jsonObject = DevicePowerUtils.buildActionJson("ACTION_DEVICE_LIST", "");
        if (this.gson == null) {
            this.gson = new Gson();
        }
        String json = this.gson.toJson(jsonObject);
        this.deviceListCall = Request.obtain("com.vivo.health", "biz_device_schema").action(1).body(json).asyncCall();
        this.deviceListCall.onSubscribe(new Subscriber() {
            @Override // com.vivo.vipc.databus.interfaces.Subscriber
            public void onResponse(Response response) {
                synchronized (lock) {
                    // The listener is checked again under the lock, since it may have been cleared
                    // while the request was pending.
                    if (listener == null) {
                        return;
                    }
                    listener.onRefresh();
                    List<WatchDeviceData> watchDeviceDataList = DevicePowerUtils.parseWatchDataList(response);
                    DevicePowerUtils.logDebug("VivoWatchVIPCClient", "watchDeviceDataList: " + watchDeviceDataList);
                    if (watchDeviceDataList != null && watchDeviceDataList.size() != 0) {
                        // Null entries count as disconnected; for example, [A disconnected, B
                        // connected] clears the flag, so notifyWatchStates sends onTextChange for
                        // A and onTextUpdate for B.
                        boolean allDisConnect = true;
                        for (WatchDeviceData watchDeviceData : watchDeviceDataList) {
                            if (watchDeviceData != null && watchDeviceData.isConnected()) {
                                allDisConnect = false;
                            }
                        }
                        if (allDisConnect) { //所有已配对设备状态均未连接
                            listener.onUpdate();
                        } else { //至少有一台已配对设备连接了
                            notifyWatchStates(WatchVipcClient.this, watchDeviceDataList);
                        }
                    } else {
                        // A null or empty list is treated like all watches disconnected.
                        listener.onUpdate();
                    }
                }
            }
        });
    }

    public void requestDeviceDynamic(final String str) {
        // A null listener or a null or empty MAC sends nothing and skips onStop, so no timeout is
        // armed.
        if (this.listener == null || str == null || "".equals(str)) {
            return;
        }
        this.listener.onStop();
        JsonObject jsonObject = DevicePowerUtils.buildActionJson("ACTION_DEVICE_DYNAMIC", str);
        if (this.gson == null) {
            this.gson = new Gson();
        }
        String json = this.gson.toJson(jsonObject);
        this.deviceDynamicCall = Request.obtain("com.vivo.health", "biz_device_schema").action(1).body(json).asyncCall();
        this.deviceDynamicCall.onSubscribe(new Subscriber() {
            @Override // com.vivo.vipc.databus.interfaces.Subscriber
            public void onResponse(Response response) {
                synchronized (lock) {
                    if (listener == null) {
                        return;
                    }
                    listener.onRefresh();
                    WatchDeviceData watchDeviceData = DevicePowerUtils.parseWatchData(response);
                    DevicePowerUtils.logDebug("VivoWatchVIPCClient", "handleWatchDataUpdate start");
                    WatchVipcClient.handleWatchDataUpdate(WatchVipcClient.this, watchDeviceData);
                    DevicePowerUtils.logDebug("VivoWatchVIPCClient", "handleWatchDataUpdate watchClientListener onWatchChange");
                    StateNotifier watchClientListener = listener;
                    if (watchClientListener != null) {
                        // onStart runs after every handled reply, including null or disconnected
                        // data, so the view is refreshed each time.
                        watchClientListener.onStart();
                    }
                }
            }
        });
    }
}

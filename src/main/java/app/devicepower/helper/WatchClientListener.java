/*
 * Client-side StateNotifier that turns watch client events into actions on the watch helper.
 * Connect events request that watch's dynamic data, disconnect events remove the watch with that
 * MAC, and request-start and response callbacks arm and cancel a delayed timer runnable.
 */
package app.devicepower.helper;

import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.service.VivoWatchHelper;

import app.device.DevicePowerUtils;
import devices.DeviceManager;

public class WatchClientListener implements StateNotifier {
    public final VivoWatchHelper watchHelper;

    public WatchClientListener(VivoWatchHelper watchHelper) {
        this.watchHelper = watchHelper;
    }

    @Override
    public void onStart() {
        DevicePowerUtils.logDebug("vivoWatchHelper", "mVIPCClient: onWatchChange");
        watchHelper.sendUpdateViewMessage();
    }

    @Override // StateNotifier
    public void onTextUpdate(String str) {
        DevicePowerUtils.logDebug("vivoWatchHelper", "VIPCClient: onWatchConnect");
        try {
            // Any exception from the request is logged and swallowed, so it does not reach the
            // caller.
            watchHelper.vipcClient.requestDeviceDynamic(str);
        } catch (Exception e) {
            DevicePowerUtils.logError("vivoWatchHelper", "onWatchConnect: requestWatchInfo failed");
        }
    }

    @Override
    public void onStop() {
        DevicePowerUtils.logDebug("vivoWatchHelper", "VIPCClient: onWatchRequestWait");
        // Arms a 3000 ms timeout before a request goes out; onRefresh cancels it when a response
        // arrives, so the timer runnable runs only when no response comes within that time.
        watchHelper.getHandler().postDelayed(watchHelper.timerRunnable, 3000L);
    }

    @Override
    public void onUpdate() {
        DevicePowerUtils.logDebug("vivoWatchHelper", "VIPCClient: onAllWatchDisConnect");
        watchHelper.syncDevices();
    }

    @Override
    public void onRefresh() {
        DevicePowerUtils.logDebug("vivoWatchHelper", "VIPCClient: onWatchRequestSuccess");
        watchHelper.getHandler().removeCallbacks(watchHelper.timerRunnable);
    }

    @Override // StateNotifier
    public void onTextChange(String str) {
        DevicePowerUtils.logDebug("vivoWatchHelper", "VIPCClient: onWatchDisConnect");
        // 移除 MAC 地址匹配的手表设备
        if (DeviceManager.getInstance() != null) {
            for (Device device : DeviceManager.getInstance().getDevices()) {
                // Only the first entry whose MAC matches is removed, and the view update is sent
                // only when the manager instance exists.
                if (device.getMac() != null && str.equals(device.getMac())) {
                    DeviceManager.getInstance().removeDevice(device);
                    break;
                }
            }
            watchHelper.sendUpdateViewMessage();
        }
    }
}

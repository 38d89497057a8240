/*
 * Server-side StateNotifier whose only real action is in onStart, which logs and asks the watch
 * helper to refresh its view; onTextUpdate only logs, and the remaining four callbacks are empty,
 * so server events never request data, arm timers or remove devices.
 */
package app.devicepower.helper;

import com.vivo.devicepower.service.VivoWatchHelper;

import app.device.DevicePowerUtils;

public class WatchServerListener implements StateNotifier {
    public final VivoWatchHelper watchHelper;

    public WatchServerListener(VivoWatchHelper vivoWatchHelper) {
        this.watchHelper = vivoWatchHelper;
    }

    @Override
    public void onStart() {
        DevicePowerUtils.logDebug("vivoWatchHelper", "mVIPCServer: onWatchChange");
        watchHelper.sendUpdateViewMessage();
    }

    @Override // StateNotifier
    public void onTextUpdate(String str) {
        DevicePowerUtils.logDebug("vivoWatchHelper", "mVIPCServer: onWatchConnect");
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onRefresh() {
    }

    @Override // StateNotifier
    public void onTextChange(String str) {
    }
}

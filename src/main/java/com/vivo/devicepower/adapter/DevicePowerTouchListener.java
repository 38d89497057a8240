/*
 * Routes touch events to one of two static DevicePowerAdapter checks and returns that check's
 * result as onTouch's consumed flag.
 */
package com.vivo.devicepower.adapter;

import android.view.MotionEvent;
import android.view.View;

public final class DevicePowerTouchListener implements View.OnTouchListener {
    /**
     * Shared instances: mode 0 routes to blockTouchForDevice and any other mode to
     * blockTouchForProgress. They hold no state beyond mode, so one instance can serve many views.
     */
    public static final DevicePowerTouchListener DEVICE_LISTENER = new DevicePowerTouchListener(0);
    public static final DevicePowerTouchListener MODE_LISTENER = new DevicePowerTouchListener(1);
    public final int mode;

    public DevicePowerTouchListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.mode == 0) {
            return DevicePowerAdapter.blockTouchForDevice(view, motionEvent);
        }
        return DevicePowerAdapter.blockTouchForProgress(view, motionEvent);
    }
}

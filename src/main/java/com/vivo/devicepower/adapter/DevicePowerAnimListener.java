/*
 * Relays each frame of a ValueAnimator to one of two static DevicePowerAdapter routines, passing
 * along the adapter and seek bar captured at construction. The mode given then fixes the route for
 * every frame: 0 calls fadeInThumbAlpha, and any other value calls fadeOutThumbAlpha.
 */
package com.vivo.devicepower.adapter;

import android.animation.ValueAnimator;
import android.widget.SeekBar;

public final class DevicePowerAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final DevicePowerAdapter adapter;
    public final int mode;
    public final SeekBar seekBar;

    public DevicePowerAnimListener(DevicePowerAdapter devicePowerAdapter, SeekBar seekBar, int mode) {
        this.mode = mode;
        this.adapter = devicePowerAdapter;
        this.seekBar = seekBar;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (this.mode == 0) {
            DevicePowerAdapter.fadeInThumbAlpha(this.adapter, this.seekBar, valueAnimator);
        } else {
            DevicePowerAdapter.fadeOutThumbAlpha(this.adapter, this.seekBar, valueAnimator);
        }
    }
}

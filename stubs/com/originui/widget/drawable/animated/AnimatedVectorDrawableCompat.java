// Stand-in for the maker's OriginUI fork of AnimatedVectorDrawableCompat (not served): hands on
// to the served androidx drawable. The androidx one cannot colour a single path by name, so
// setAnimatorStrokeColorByPathName tints the whole drawable.
package com.originui.widget.drawable.animated;

import android.content.Context;
import android.graphics.drawable.DrawableWrapper;

public class AnimatedVectorDrawableCompat extends DrawableWrapper {
    private final androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat compat;

    private AnimatedVectorDrawableCompat(
            androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat compat) {
        super(compat);
        this.compat = compat;
    }

    public static AnimatedVectorDrawableCompat create(Context context, int resId) {
        androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat compat =
                androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat.create(context, resId);
        return compat == null ? null : new AnimatedVectorDrawableCompat(compat);
    }

    public void start() {
        compat.start();
    }

    public void stop() {
        compat.stop();
    }

    public void clearAnimationCallbacks() {
        compat.clearAnimationCallbacks();
    }

    public void registerAnimationCallback(
            androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback callback) {
        compat.registerAnimationCallback(callback);
    }

    public void setAnimatorStrokeColorByPathName(String pathName, int color) {
        compat.setTint(color);
    }
}

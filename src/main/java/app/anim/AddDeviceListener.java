/*
 * Resets a newly added device item once its AnimatorSet ends. The item view's translation goes
 * back to zero and the inner ImageView's scale goes back to 1. The holder is then passed to
 * dispatchFinished and dropped from the owner's addAnimations before the owner's completion check
 * runs.
 */
package app.anim;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.device.DevicePowerUtils;

public class AddDeviceListener extends AnimatorListenerAdapter {
    public final WidgetAnimator owner;
    public final RecyclerView.ViewHolder holder;
    public final AnimatorSet animatorSet;
    public final View view;
    public final ImageView imageView;

    public AddDeviceListener(WidgetAnimator owner, RecyclerView.ViewHolder holder, AnimatorSet animatorSet, View view, ImageView imageView) {
        this.owner = owner;
        this.holder = holder;
        this.animatorSet = animatorSet;
        this.view = view;
        this.imageView = imageView;
    }

    @Override
    public void onAnimationStart(android.animation.Animator animation, boolean isReverse) {
        DevicePowerUtils.logDebug("WidgetAnimator", "onAnimationStart: handleAddDevice");
        Objects.requireNonNull(this.owner);
    }

    /**
     * Cancel only forwards to the adapter. The reset and bookkeeping live in onAnimationEnd, which
     * Android's animators still deliver after a cancel while the listener is attached.
     */
    public void onAnimationCancel(android.animation.Animator animation) {
        super.onAnimationCancel(animation);
    }

    public void onAnimationEnd(android.animation.Animator animation, boolean isReverse) {
        DevicePowerUtils.logDebug("WidgetAnimator", "onAnimationEnd: handleAddDevice");
        this.animatorSet.removeListener(this);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        // Scale is restored on imageView only, and view keeps whatever alpha and scale the
        // animation left.
        this.imageView.setScaleX(1.0f);
        this.imageView.setScaleY(1.0f);
        this.owner.dispatchFinished(this.holder);
        this.owner.addAnimations.remove(this.holder);
        this.owner.dispatchFinishedWhenDone();
    }
}

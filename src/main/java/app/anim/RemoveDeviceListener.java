/*
 * Handles the end or cancel of a removed device item's animation. Either path detaches from the
 * calling animation, leaves the view fully transparent and puts the inner ImageView back at scale
 * 1. It then calls dispatchFinished and removes the holder from the owner's removeAnimations
 * before dispatchFinishedWhenDone runs.
 */
package app.anim;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.device.DevicePowerUtils;

public class RemoveDeviceListener extends AnimatorListenerAdapter {
    public final WidgetAnimator owner;
    public final RecyclerView.ViewHolder holder;
    public final View view;
    public final ImageView imageView;

    public RemoveDeviceListener(WidgetAnimator owner, RecyclerView.ViewHolder holder, View view, ImageView imageView) {
        this.owner = owner;
        this.holder = holder;
        this.view = view;
        this.imageView = imageView;
    }

    public void onAnimationEnd(android.animation.Animator animation, boolean isReverse) {
        DevicePowerUtils.logDebug("WidgetAnimator", "onAnimationEnd: handleRemoveDevice");
        // Detaches from the animator that delivered this callback, so no stored reference to it is
        // needed.
        animation.removeListener(this);
        // The view is set to alpha 0, so the removed item stays invisible after the scale reset.
        this.view.setAlpha(0.0f);
        this.imageView.setScaleX(1.0f);
        this.imageView.setScaleY(1.0f);
        this.owner.dispatchFinished(this.holder);
        this.owner.removeAnimations.remove(this.holder);
        this.owner.dispatchFinishedWhenDone();
    }

    public void onAnimationCancel(android.animation.Animator animation) {
        super.onAnimationCancel(animation);
        animation.removeListener(this);
        this.view.setAlpha(0.0f);
        this.imageView.setScaleX(1.0f);
        this.imageView.setScaleY(1.0f);
        this.owner.dispatchFinished(this.holder);
        this.owner.removeAnimations.remove(this.holder);
        this.owner.dispatchFinishedWhenDone();
    }

    public void onAnimationStart(android.animation.Animator animation, boolean isReverse) {
        Objects.requireNonNull(this.owner);
    }
}

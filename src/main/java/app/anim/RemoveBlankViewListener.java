/*
 * Finishes the remove animation of a blank item. End and cancel both detach from the animation
 * that called them and keep the view at alpha 0. They restore the inner imageView to scale 1, call
 * dispatchFinished and drop the holder from the owner's removeAnimations before the owner's
 * completion check.
 */
package app.anim;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.device.DevicePowerUtils;

public class RemoveBlankViewListener extends AnimatorListenerAdapter {
    public final WidgetAnimator owner;
    public final RecyclerView.ViewHolder holder;
    public final View view;
    public final ImageView imageView;

    public RemoveBlankViewListener(WidgetAnimator owner, RecyclerView.ViewHolder holder, View view, ImageView imageView) {
        this.owner = owner;
        this.holder = holder;
        this.view = view;
        this.imageView = imageView;
    }

    public void onAnimationEnd(android.animation.Animator animation, boolean isReverse) {
        DevicePowerUtils.logDebug("WidgetAnimator", "onAnimationEnd: handleRemoveBlankView");
        // Uses the animation passed in rather than a stored set, so it detaches from whichever
        // animator delivered the callback.
        animation.removeListener(this);
        // Alpha stays 0, not 1, so the removed item is left hidden while only the image scale is
        // restored.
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

/*
 * Finishes the new holder's side of a change animated through a ViewPropertyAnimator. Cancel and
 * end do the same work. They clear the animator's listener and restore the view's alpha and
 * translation and the inner imageView's scale. They then call dispatchFinished for
 * changeInfo.newHolder, remove it from the caller's pending list and let the owner check for
 * overall completion. Unlike the AnimatorSet-based change listeners, nothing here touches
 * changeAnimations.
 */
package app.anim;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Objects;

import app.device.DevicePowerUtils;

public class NewViewAnimatorListener extends AnimatorListenerAdapter {
    public final WidgetAnimator owner;
    public final ViewPropertyAnimator animator;
    public final View view;
    public final WidgetAnimator.ChangeInfo changeInfo;
    public final ImageView imageView;
    public final ArrayList pending;

    public NewViewAnimatorListener(WidgetAnimator owner, WidgetAnimator.ChangeInfo changeInfo, ViewPropertyAnimator animator, View view, ImageView imageView, ArrayList pending) {
        this.owner = owner;
        this.changeInfo = changeInfo;
        this.animator = animator;
        this.view = view;
        this.imageView = imageView;
        this.pending = pending;
    }

    public void onAnimationStart(android.animation.Animator animation) {
        Objects.requireNonNull(this.owner);
    }

    public void onAnimationCancel(android.animation.Animator animation) {
        super.onAnimationCancel(animation);
        // The ViewPropertyAnimator belongs to the view and is reused, so the listener is cleared
        // to keep it from firing for that view's next animation.
        this.animator.setListener(null);
        this.view.setAlpha(1.0f);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.imageView.setScaleX(1.0f);
        this.imageView.setScaleY(1.0f);
        this.owner.dispatchFinished(this.changeInfo.newHolder);
        // pending loses the holder before dispatchFinishedWhenDone runs, so that call sees the
        // list without it.
        this.pending.remove(this.changeInfo.newHolder);
        this.owner.dispatchFinishedWhenDone();
    }

    public void onAnimationEnd(android.animation.Animator animation) {
        DevicePowerUtils.logDebug("WidgetAnimator", "onAnimationEnd: newViewAnimation handleDeviceToDevice");
        this.animator.setListener(null);
        this.view.setAlpha(1.0f);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.imageView.setScaleX(1.0f);
        this.imageView.setScaleY(1.0f);
        this.owner.dispatchFinished(this.changeInfo.newHolder);
        this.pending.remove(this.changeInfo.newHolder);
        this.owner.dispatchFinishedWhenDone();
    }
}

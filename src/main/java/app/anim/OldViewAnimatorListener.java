/*
 * Finishes the old holder's side of a change animated through a ViewPropertyAnimator. Cancel and
 * end share the same steps. They clear the animator's listener, return the view to alpha 1 and
 * zero translation and the inner imageView to scale 1. They then call dispatchFinished for
 * changeInfo.oldHolder and remove it from the caller's pending list before the owner's completion
 * check. No entry in changeAnimations is made or cleared here.
 */
package app.anim;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Objects;

import app.device.DevicePowerUtils;

public class OldViewAnimatorListener extends AnimatorListenerAdapter {
    public final WidgetAnimator owner;
    public final ViewPropertyAnimator animator;
    public final View view;
    public final WidgetAnimator.ChangeInfo changeInfo;
    public final ImageView imageView;
    public final ArrayList pending;

    public OldViewAnimatorListener(WidgetAnimator owner, WidgetAnimator.ChangeInfo changeInfo, ViewPropertyAnimator animator, View view, ImageView imageView, ArrayList pending) {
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
        // The view's ViewPropertyAnimator is reused for later animations, so dropping the listener
        // stops it from firing for them.
        this.animator.setListener(null);
        this.view.setAlpha(1.0f);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.imageView.setScaleX(1.0f);
        this.imageView.setScaleY(1.0f);
        this.owner.dispatchFinished(this.changeInfo.oldHolder);
        // The holder leaves pending before dispatchFinishedWhenDone, so that call sees the list
        // without it.
        this.pending.remove(this.changeInfo.oldHolder);
        this.owner.dispatchFinishedWhenDone();
    }

    public void onAnimationEnd(android.animation.Animator animation) {
        DevicePowerUtils.logDebug("WidgetAnimator", "onAnimationEnd: oldViewAnim handleDeviceToDevice");
        this.animator.setListener(null);
        this.view.setAlpha(1.0f);
        this.imageView.setScaleX(1.0f);
        this.imageView.setScaleY(1.0f);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.owner.dispatchFinished(this.changeInfo.oldHolder);
        this.pending.remove(this.changeInfo.oldHolder);
        this.owner.dispatchFinishedWhenDone();
    }
}

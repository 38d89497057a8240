/*
 * Finishes the old holder's side of a change animated through a ViewPropertyAnimator. Start and
 * cancel only log. The end callback restores the view's alpha, translation and scale to identity,
 * calls dispatchFinished for changeInfo.oldHolder and removes it from the caller's pending list.
 * It then asks the owner whether all work is done.
 */
package app.anim;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Objects;

import app.device.DevicePowerUtils;

public class NormalOldViewListener extends AnimatorListenerAdapter {
    public final WidgetAnimator owner;
    public final WidgetAnimator.ChangeInfo changeInfo;
    public final ViewPropertyAnimator animator;
    public final View view;
    public final ArrayList pending;

    public NormalOldViewListener(WidgetAnimator owner, WidgetAnimator.ChangeInfo changeInfo, ViewPropertyAnimator animator, View view, ArrayList pending) {
        this.owner = owner;
        this.changeInfo = changeInfo;
        this.animator = animator;
        this.view = view;
        this.pending = pending;
    }

    public void onAnimationStart(android.animation.Animator animation) {
        DevicePowerUtils.logDebug("WidgetAnimator", "handleNormal oldViewAnim onAnimationStart: ");
        Objects.requireNonNull(this.owner);
    }

    public void onAnimationCancel(android.animation.Animator animation) {
        DevicePowerUtils.logDebug("WidgetAnimator", "handleNormal oldViewAnim onAnimationCancel: ");
        // No reset here: Android follows a cancel with onAnimationEnd while the listener is still
        // attached, and that path does the cleanup.
        super.onAnimationCancel(animation);
    }

    public void onAnimationEnd(android.animation.Animator animation) {
        DevicePowerUtils.logDebug("WidgetAnimator", "handleNormal oldViewAnim onAnimationEnd: ");
        // Cleared first because a view's ViewPropertyAnimator is reused, and a listener left in
        // place would run this cleanup for the next animation too.
        this.animator.setListener(null);
        this.view.setAlpha(1.0f);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.view.setScaleX(1.0f);
        this.view.setScaleY(1.0f);
        this.owner.dispatchFinished(this.changeInfo.oldHolder);
        this.pending.remove(this.changeInfo.oldHolder);
        this.owner.dispatchFinishedWhenDone();
    }
}

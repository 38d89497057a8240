/*
 * Cleans up after the animation of the new view in a change. When that animation ends, it detaches
 * itself from the view animator and resets the view's alpha, translation and scale. It then
 * reports the change as finished for the new holder, drops that holder from the pending list, and
 * asks the owner to finish up.
 */
package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import app.device.DevicePowerUtils;

import java.util.ArrayList;
import java.util.Objects;

public class ChangeAnimationListener extends AnimatorListenerAdapter {
    public final View itemView;
    public final ViewPropertyAnimator viewAnimator;
    public final WidgetAnimator owner;
    public final WidgetAnimator.ChangeInfo changeInfo;
    /**
     * The new holder is removed from this list when the animation ends; if the list does not
     * contain it, the removal changes nothing.
     */
    public final ArrayList pendingAnimations;

    public ChangeAnimationListener(WidgetAnimator owner, WidgetAnimator.ChangeInfo changeInfo, ViewPropertyAnimator viewAnimator, View itemView, ArrayList pendingAnimations) {
        this.owner = owner;
        this.changeInfo = changeInfo;
        this.viewAnimator = viewAnimator;
        this.itemView = itemView;
        this.pendingAnimations = pendingAnimations;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        DevicePowerUtils.logDebug("WidgetAnimator", "handleNormal newViewAnimation onAnimationStart: ");
        WidgetAnimator owner = this.owner;
        RecyclerView.ViewHolder holder = this.changeInfo.newHolder;
        // Only the owner is checked here; the start notification itself does nothing
        Objects.requireNonNull(owner);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        DevicePowerUtils.logDebug("WidgetAnimator", "handleNormal newViewAnimation onAnimationCancel: ");
        super.onAnimationCancel(animator);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        DevicePowerUtils.logDebug("WidgetAnimator", "handleNormal newViewAnimation onAnimationEnd: ");
        // The view's property animator is reused for that view, so the listener is cleared to keep
        // later animations from calling back here.
        this.viewAnimator.setListener(null);
        // These are the identity values, so a recycled view does not keep any fade, offset or
        // scaling.
        this.itemView.setAlpha(1.0f);
        this.itemView.setTranslationX(0.0f);
        this.itemView.setTranslationY(0.0f);
        this.itemView.setScaleX(1.0f);
        this.itemView.setScaleY(1.0f);
        this.owner.dispatchChangeFinished(this.changeInfo.newHolder);
        // The holder is removed before dispatchFinishedWhenDone runs, so that call no longer sees
        // this holder as pending.
        this.pendingAnimations.remove(this.changeInfo.newHolder);
        this.owner.dispatchFinishedWhenDone();
    }
}

/*
 * Tracks one AnimatorSet on the new holder of a change. On start it records the set in the owner's
 * changeAnimations map under changeInfo.newHolder. On cancel or end it restores the view's alpha
 * and translation, calls dispatchFinished, drops the map entry and removes the holder from the
 * caller's pending list. Both the map and pending are shared state, so each stop path clears both
 * before dispatchFinishedWhenDone checks whether work remains.
 */
package app.anim;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Objects;

import app.device.DevicePowerUtils;

public class BlankToDeviceListener extends AnimatorListenerAdapter {
    public final WidgetAnimator owner;
    public final AnimatorSet animatorSet;
    public final View view;
    public final WidgetAnimator.ChangeInfo changeInfo;
    public final ArrayList pending;

    public BlankToDeviceListener(WidgetAnimator owner, WidgetAnimator.ChangeInfo changeInfo, AnimatorSet animatorSet, View view, ArrayList pending) {
        this.owner = owner;
        this.changeInfo = changeInfo;
        this.animatorSet = animatorSet;
        this.view = view;
        this.pending = pending;
    }

    @Override
    public void onAnimationStart(android.animation.Animator animation, boolean isReverse) {
        Objects.requireNonNull(this.owner);
        AnimatorSet animatorSetObj = animatorSet;
        // The set is recorded only when the map exists; with a null map nothing is stored for this
        // holder.
        if (this.owner.changeAnimations != null) {
            this.owner.changeAnimations.put(this.changeInfo.newHolder, animatorSetObj);
        }
    }

    public void onAnimationCancel(android.animation.Animator animation) {
        super.onAnimationCancel(animation);
        this.animatorSet.removeListener(this);
        this.view.setAlpha(1.0f);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.owner.dispatchFinished(this.changeInfo.newHolder);
        // Removal happens only when the map holds a non-null entry for this holder, so an empty
        // map or an unrecorded holder is left untouched.
        if (!this.owner.changeAnimations.isEmpty() && this.owner.changeAnimations.get(this.changeInfo.newHolder) != null) {
            this.owner.changeAnimations.remove(this.changeInfo.newHolder);
        }
        // ArrayList.remove(Object) drops only the first equal entry, and a holder not in the list
        // leaves it unchanged.
        this.pending.remove(this.changeInfo.newHolder);
        this.owner.dispatchFinishedWhenDone();
    }

    public void onAnimationEnd(android.animation.Animator animation, boolean isReverse) {
        DevicePowerUtils.logDebug("WidgetAnimator", "onAnimationEnd: handleDeviceToBlank.newView->" + this.view);
        this.animatorSet.removeListener(this);
        this.view.setAlpha(1.0f);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.owner.dispatchFinished(this.changeInfo.newHolder);
        if (!this.owner.changeAnimations.isEmpty() && this.owner.changeAnimations.get(this.changeInfo.newHolder) != null) {
            this.owner.changeAnimations.remove(this.changeInfo.newHolder);
        }
        this.pending.remove(this.changeInfo.newHolder);
        this.owner.dispatchFinishedWhenDone();
    }
}

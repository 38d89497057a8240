/*
 * Follows one AnimatorSet on the old holder of a change. Start stores the set in the owner's
 * changeAnimations under changeInfo.oldHolder. Cancel and end each put the view back at alpha 1
 * with zero translation and call dispatchFinished for the old holder. They then drop its map entry
 * and remove it from the caller's pending list. Both are cleared before dispatchFinishedWhenDone,
 * so that check works on lists without this holder.
 */
package app.anim;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Objects;

import app.device.DevicePowerUtils;

public class OldSetBlankToDeviceListener extends AnimatorListenerAdapter {
    public final WidgetAnimator owner;
    public final AnimatorSet animatorSet;
    public final View view;
    public final WidgetAnimator.ChangeInfo changeInfo;
    public final ArrayList pending;

    public OldSetBlankToDeviceListener(WidgetAnimator owner, WidgetAnimator.ChangeInfo changeInfo, AnimatorSet animatorSet, View view, ArrayList pending) {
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
        // When changeAnimations is null the set is not stored, but the stop paths still run their
        // resets.
        if (this.owner.changeAnimations != null) {
            this.owner.changeAnimations.put(this.changeInfo.oldHolder, animatorSetObj);
        }
    }

    public void onAnimationCancel(android.animation.Animator animation) {
        super.onAnimationCancel(animation);
        // Detaching from the set first keeps any later callback from it from reaching this
        // listener.
        this.animatorSet.removeListener(this);
        this.view.setAlpha(1.0f);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.owner.dispatchFinished(this.changeInfo.oldHolder);
        // The entry is removed only if the map is non-empty and holds a non-null value for
        // oldHolder; otherwise the map is left alone.
        if (!this.owner.changeAnimations.isEmpty() && this.owner.changeAnimations.get(this.changeInfo.oldHolder) != null) {
            this.owner.changeAnimations.remove(this.changeInfo.oldHolder);
        }
        // ArrayList.remove(Object) takes out only the first equal holder and is a no-op when none
        // is present.
        this.pending.remove(this.changeInfo.oldHolder);
        this.owner.dispatchFinishedWhenDone();
    }

    public void onAnimationEnd(android.animation.Animator animation, boolean isReverse) {
        DevicePowerUtils.logDebug("WidgetAnimator", "onAnimationEnd: oldAnimatorSet handleBlankToDevice");
        this.animatorSet.removeListener(this);
        this.view.setAlpha(1.0f);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.owner.dispatchFinished(this.changeInfo.oldHolder);
        if (!this.owner.changeAnimations.isEmpty() && this.owner.changeAnimations.get(this.changeInfo.oldHolder) != null) {
            this.owner.changeAnimations.remove(this.changeInfo.oldHolder);
        }
        this.pending.remove(this.changeInfo.oldHolder);
        this.owner.dispatchFinishedWhenDone();
    }
}

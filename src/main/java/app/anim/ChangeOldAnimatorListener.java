/*
 * Tracks one AnimatorSet on the old holder of a change. Start records the set in the owner's
 * changeAnimations under changeInfo.oldHolder. Cancel and end then undo the same state in the same
 * order: view alpha and translation first, then imageView scale, then dispatchFinished. Last come
 * clearing the map entry and removing the holder from the caller's pending list, all before
 * dispatchFinishedWhenDone runs.
 */
package app.anim;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Objects;

public class ChangeOldAnimatorListener extends AnimatorListenerAdapter {
    public final WidgetAnimator owner;
    public final AnimatorSet animatorSet;
    public final View view;
    public final WidgetAnimator.ChangeInfo changeInfo;
    public final ImageView imageView;
    public final ArrayList pending;

    public ChangeOldAnimatorListener(WidgetAnimator owner, WidgetAnimator.ChangeInfo changeInfo, AnimatorSet animatorSet, View view, ImageView imageView, ArrayList pending) {
        this.owner = owner;
        this.changeInfo = changeInfo;
        this.animatorSet = animatorSet;
        this.view = view;
        this.imageView = imageView;
        this.pending = pending;
    }

    @Override
    public void onAnimationStart(android.animation.Animator animation, boolean isReverse) {
        Objects.requireNonNull(this.owner);
        AnimatorSet animatorSetObj = animatorSet;
        // Skipped entirely when changeAnimations is null, so nothing is recorded for this holder
        // in that case.
        if (this.owner.changeAnimations != null) {
            this.owner.changeAnimations.put(this.changeInfo.oldHolder, animatorSetObj);
        }
    }

    public void onAnimationCancel(android.animation.Animator animation) {
        super.onAnimationCancel(animation);
        // Detaching before the reset keeps later callbacks from this set from reaching this
        // listener.
        this.animatorSet.removeListener(this);
        this.view.setAlpha(1.0f);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.imageView.setScaleX(1.0f);
        this.imageView.setScaleY(1.0f);
        this.owner.dispatchFinished(this.changeInfo.oldHolder);
        // Only an existing non-null entry is removed; an empty map or an untracked holder leaves
        // the map as it is.
        if (!this.owner.changeAnimations.isEmpty() && this.owner.changeAnimations.get(this.changeInfo.oldHolder) != null) {
            this.owner.changeAnimations.remove(this.changeInfo.oldHolder);
        }
        // The holder leaves pending before dispatchFinishedWhenDone, so that call sees the list
        // without it.
        this.pending.remove(this.changeInfo.oldHolder);
        this.owner.dispatchFinishedWhenDone();
    }

    public void onAnimationEnd(android.animation.Animator animation, boolean isReverse) {
        this.animatorSet.removeListener(this);
        this.view.setAlpha(1.0f);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.imageView.setScaleX(1.0f);
        this.imageView.setScaleY(1.0f);
        this.owner.dispatchFinished(this.changeInfo.oldHolder);
        if (!this.owner.changeAnimations.isEmpty() && this.owner.changeAnimations.get(this.changeInfo.oldHolder) != null) {
            this.owner.changeAnimations.remove(this.changeInfo.oldHolder);
        }
        this.pending.remove(this.changeInfo.oldHolder);
        this.owner.dispatchFinishedWhenDone();
    }
}

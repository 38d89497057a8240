/*
 * Listens to the AnimatorSet that animates a newly added blank item. When the set stops, it puts
 * the item view back at zero translation, scale 1 and alpha 1, then calls the owning
 * WidgetAnimator's dispatchFinished for the holder. The owner's addAnimations list is shared
 * state: each stop path drops this holder from it before asking the owner, through
 * dispatchFinishedWhenDone, to check whether all work is done.
 */
package app.anim;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.device.DevicePowerUtils;

/**
 * Watches the add animation for a blank view. Cancel and end both reset translation,
 * scale and alpha on the view itself, so the two paths leave the same state.
 */
public class AddBlankViewListener extends AnimatorListenerAdapter {
    public final WidgetAnimator owner;
    public final RecyclerView.ViewHolder holder;
    public final AnimatorSet animatorSet;
    public final View view;

    public AddBlankViewListener(WidgetAnimator owner, RecyclerView.ViewHolder holder, AnimatorSet animatorSet, View view) {
        this.owner = owner;
        this.holder = holder;
        this.animatorSet = animatorSet;
        this.view = view;
    }

    @Override
    public void onAnimationStart(android.animation.Animator animation, boolean isReverse) {
        // Throws NullPointerException at start if the listener was built with a null owner, rather
        // than failing later inside a stop callback.
        Objects.requireNonNull(this.owner);
    }

    public void onAnimationCancel(android.animation.Animator animation) {
        super.onAnimationCancel(animation);
        // Detaching first keeps any further callback from this same set from reaching this
        // listener.
        this.animatorSet.removeListener(this);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.view.setScaleX(1.0f);
        this.view.setScaleY(1.0f);
        this.view.setAlpha(1.0f);
        this.owner.dispatchFinished(this.holder);
        // Order matters: the holder leaves addAnimations before dispatchFinishedWhenDone runs, so
        // that call sees the list without it.
        this.owner.addAnimations.remove(this.holder);
        this.owner.dispatchFinishedWhenDone();
    }

    public void onAnimationEnd(android.animation.Animator animation, boolean isReverse) {
        DevicePowerUtils.logDebug("WidgetAnimator", "onAnimationEnd: handleAddBlankView");
        this.animatorSet.removeListener(this);
        this.view.setTranslationX(0.0f);
        this.view.setTranslationY(0.0f);
        this.view.setScaleX(1.0f);
        this.view.setScaleY(1.0f);
        this.view.setAlpha(1.0f);
        this.owner.dispatchFinished(this.holder);
        this.owner.addAnimations.remove(this.holder);
        this.owner.dispatchFinishedWhenDone();
    }
}

/*
 * Handles a move animation run by a view's ViewPropertyAnimator, where deltaX and deltaY tell
 * which axes the move uses. Cancel snaps translation to zero only on the axes with a nonzero
 * delta. End clears the listener, calls dispatchFinished and removes the holder from the owner's
 * moveAnimations before the owner's completion check.
 */
package app.anim;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.device.DevicePowerUtils;

public class MoveImplListener extends AnimatorListenerAdapter {
    public final WidgetAnimator owner;
    public final RecyclerView.ViewHolder holder;
    public final int deltaX;
    public final View view;
    public final int deltaY;
    public final ViewPropertyAnimator animator;

    public MoveImplListener(WidgetAnimator owner, RecyclerView.ViewHolder holder, int deltaX, View view, int deltaY, ViewPropertyAnimator animator) {
        this.owner = owner;
        this.holder = holder;
        this.deltaX = deltaX;
        this.view = view;
        this.deltaY = deltaY;
        this.animator = animator;
    }

    public void onAnimationStart(android.animation.Animator animation) {
        Objects.requireNonNull(this.owner);
        DevicePowerUtils.logDebug("WidgetAnimator", "animateMoveImpl onAnimationStart");
    }

    public void onAnimationCancel(android.animation.Animator animation) {
        // A zero delta means that axis was not moved, so its translation is left alone; for deltaX
        // 0 and deltaY 40 only Y is reset.
        if (this.deltaX != 0) {
            this.view.setTranslationX(0.0f);
        }

        if (this.deltaY != 0) {
            this.view.setTranslationY(0.0f);
        }
    }

    /**
     * The bookkeeping lives only here. Android delivers this end callback after a cancel while the
     * listener is still set, so cancelled moves are still reported.
     */
    public void onAnimationEnd(android.animation.Animator animation) {
        DevicePowerUtils.logDebug("WidgetAnimator", "onAnimationEnd animateMoveImpl");
        this.animator.setListener(null);
        this.owner.dispatchFinished(this.holder);
        this.owner.moveAnimations.remove(this.holder);
        this.owner.dispatchFinishedWhenDone();
    }
}

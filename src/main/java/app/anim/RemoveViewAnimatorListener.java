/*
 * Finishes a remove animation run by a view's ViewPropertyAnimator. On end it clears the listener,
 * restores the view's scale to 1, calls dispatchFinished and removes the holder from the owner's
 * removeAnimations before the completion check. Alpha and translation are left as the animation
 * set them.
 */
package app.anim;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class RemoveViewAnimatorListener extends AnimatorListenerAdapter {
    public final WidgetAnimator owner;
    public final RecyclerView.ViewHolder holder;
    public final ViewPropertyAnimator animator;
    public final View view;

    public RemoveViewAnimatorListener(WidgetAnimator owner, RecyclerView.ViewHolder holder, ViewPropertyAnimator animator, View view) {
        this.owner = owner;
        this.holder = holder;
        this.animator = animator;
        this.view = view;
    }

    public void onAnimationStart(android.animation.Animator animation) {
        Objects.requireNonNull(this.owner);
    }

    public void onAnimationEnd(android.animation.Animator animation) {
        // The animator is reused for later animations on this view, so the listener is cleared
        // before the cleanup.
        this.animator.setListener(null);
        this.view.setScaleX(1.0f);
        this.view.setScaleY(1.0f);
        this.owner.dispatchFinished(this.holder);
        this.owner.removeAnimations.remove(this.holder);
        this.owner.dispatchFinishedWhenDone();
    }
}

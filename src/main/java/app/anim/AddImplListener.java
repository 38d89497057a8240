/*
 * Finishes an add animation driven by a view's ViewPropertyAnimator. The listener clears itself
 * from that animator, restores scale, and on cancel also restores alpha, then hands the holder to
 * dispatchFinished. Both paths remove the holder from the owner's addAnimations before
 * dispatchFinishedWhenDone, so the completion check sees it gone.
 */
package app.anim;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import app.device.DevicePowerUtils;

public class AddImplListener extends AnimatorListenerAdapter {
    public final WidgetAnimator owner;
    public final RecyclerView.ViewHolder holder;
    public final View view;
    public final ViewPropertyAnimator animator;

    public AddImplListener(WidgetAnimator owner, RecyclerView.ViewHolder holder, View view, ViewPropertyAnimator animator) {
        this.owner = owner;
        this.holder = holder;
        this.view = view;
        this.animator = animator;
    }

    public void onAnimationStart(android.animation.Animator animation) {
        Objects.requireNonNull(this.owner);
    }

    public void onAnimationCancel(android.animation.Animator animation) {
        // A view's ViewPropertyAnimator is reused for its next animation, so the listener is
        // cleared to keep it from firing for later runs.
        this.animator.setListener(null);
        // Cancel forces alpha to 1 so an interrupted animation still leaves the item opaque; the
        // end path leaves alpha as the animation set it.
        this.view.setAlpha(1.0f);
        this.view.setScaleX(1.0f);
        this.view.setScaleY(1.0f);
        this.owner.dispatchFinished(this.holder);
        this.owner.addAnimations.remove(this.holder);
        this.owner.dispatchFinishedWhenDone();
    }

    public void onAnimationEnd(android.animation.Animator animation) {
        DevicePowerUtils.logDebug("WidgetAnimator", "animateAddImpl onAnimationEnd. view->" + this.view.getTranslationY());
        // View type 1 only gets an extra debug log of a child ImageView's visibility and alpha;
        // the reset that follows is the same for every type.
        if (this.holder.getItemViewType() == 1) {
            ImageView blankImageView = (ImageView) this.view.findViewById(2131230803);
            DevicePowerUtils.logDebug("WidgetAnimator", "onAnimationEnd: blankImageView->" + blankImageView.getVisibility() + ",alpha->" + blankImageView.getAlpha());
        }
        this.view.setScaleX(1.0f);
        this.view.setScaleY(1.0f);
        this.animator.setListener(null);
        this.owner.dispatchFinished(this.holder);
        this.owner.addAnimations.remove(this.holder);
        this.owner.dispatchFinishedWhenDone();
    }
}

/*
 * Fluent wrapper over a view's platform property animator, holding the view through a weak
 * reference. Each setter does nothing once the view is collected and still returns this, so chains
 * keep working. Listeners are adapted to the platform types: the start, end and cancel listener
 * receives the view, not the Animator.
 */
package view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.appcompat.app.n_2$c;

import java.lang.ref.WeakReference;

public final class ViewPropertyAnimatorCompat {
    /**
     * Weak, so a cached wrapper does not keep its view alive.
     */
    public WeakReference<View> viewRef;

    public ViewPropertyAnimatorCompat(final View view) {
        this.viewRef = new WeakReference<View>(view);
    }

    /**
     * A null listener clears any listener set before. Otherwise each platform callback is
     * forwarded with the view this method was given.
     */
    public final void applyListener(final View view, final ViewPropertyAnimatorListener viewPropertyAnimatorListener) {
        if (viewPropertyAnimatorListener != null) {
            view.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(final Animator animator) {
                    viewPropertyAnimatorListener.onAnimationCancel(view);
                }

                @Override
                public void onAnimationEnd(final Animator animator) {
                    viewPropertyAnimatorListener.onAnimationEnd(view);
                }

                @Override
                public void onAnimationStart(final Animator animator) {
                    viewPropertyAnimatorListener.onAnimationStart(view);
                }
            });
        }
        else {
            view.animate().setListener((Animator.AnimatorListener)null);
        }
    }

    public ViewPropertyAnimatorCompat alpha(final float n) {
        final View view = this.viewRef.get();
        if (view != null) {
            view.animate().alpha(n);
        }
        return this;
    }

    /**
     * Cancels whatever the platform animator is running on the view.
     */
    public void cancel() {
        final View view = this.viewRef.get();
        if (view != null) {
            view.animate().cancel();
        }
    }

    public ViewPropertyAnimatorCompat setDuration(final long n) {
        final View view = this.viewRef.get();
        if (view != null) {
            view.animate().setDuration(n);
        }
        return this;
    }

    public ViewPropertyAnimatorCompat setListener(final ViewPropertyAnimatorListener viewPropertyAnimatorListener) {
        final View view = this.viewRef.get();
        if (view != null) {
            this.applyListener(view, viewPropertyAnimatorListener);
        }
        return this;
    }

    /**
     * A null listener clears the platform update listener. A non-null one is replaced by an
     * adapter that does its own work on each frame.
     */
    public ViewPropertyAnimatorCompat setUpdateListener(final ViewPropertyAnimatorUpdateListener viewPropertyAnimatorUpdateListener) {
        final View view = this.viewRef.get();
        if (view != null) {
            ValueAnimator.AnimatorUpdateListener updateListener;
            if (viewPropertyAnimatorUpdateListener != null) {
                updateListener = new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        // The update listener in use redraws the parent of its owner's view.
                        ((View) ((n_2$c) viewPropertyAnimatorUpdateListener).this$0.d.getParent()).invalidate();
                    }
                };
            }
            else {
                updateListener = null;
            }
            view.animate().setUpdateListener(updateListener);
        }
        return this;
    }

    /**
     * Sets the target vertical offset; the animation runs from the current value.
     */
    public ViewPropertyAnimatorCompat translationY(final float n) {
        final View view = this.viewRef.get();
        if (view != null) {
            view.animate().translationY(n);
        }
        return this;
    }
}

package view;

import android.view.View;

/**
 * Callbacks for animation start, end and cancel, each receiving the animated view.
 */
public interface ViewPropertyAnimatorListener {
    void onAnimationEnd(final View view);

    void onAnimationStart(final View view);

    void onAnimationCancel(final View view);
}

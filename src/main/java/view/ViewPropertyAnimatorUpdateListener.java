package view;

import android.view.View;

/**
 * Told on each frame of a view's property animation.
 */
public interface ViewPropertyAnimatorUpdateListener {
    void onAnimationUpdate(View view);
}

package anim;

import android.view.View;

/**
 * Told when an animation on a view starts or is cancelled.
 */
public interface AnimatorViewListener {
    void onAnimationStart(View view);

    void onAnimationCancel(View view);
}

/*
 * Applies each DynamicAnimation frame to the helper's window: the animated value becomes the
 * window y, and a dim is derived from it. Nothing is written while windowParams is null.
 */
package app.dialog;

import androidx.dynamicanimation.animation.DynamicAnimation;

public class SlideUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {

    public final int startY;
    public final int endY;
    public final float maxDim;
    public final DialogSlideHelper helper;

    public SlideUpdateListener(DialogSlideHelper helper, float maxDim, float minDim, int startY, int restY) {
        this.helper = helper;
        this.maxDim = maxDim;
        this.startY = startY;
        this.endY = restY;
    }

    /**
     * Example with startY 0, endY 1000, maxDim 0.4 and a value of 250: (0 - 250) / (0 - 1000) =
     * 0.25, so dim is 0.4 - 0.1 = 0.3, and y is truncated to 250.
     */
    @Override
    public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float i, float f2) {
        // dim fades linearly from maxDim as the window moves from startY towards endY
        float dim = maxDim - (maxDim - 0) * (startY - i) / (startY - endY);
        if (null != helper.windowParams) {
            helper.windowParams.y = (int) i;
            helper.windowParams.dimAmount = dim;
            helper.window.setAttributes(helper.windowParams);
        }
    }
}

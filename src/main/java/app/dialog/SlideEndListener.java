/*
 * When the animation ends, cancels the dialog and then, if window params exist, writes the
 * helper's restY and restDim back to the window.
 */
package app.dialog;

import androidx.dynamicanimation.animation.DynamicAnimation;

public class SlideEndListener implements DynamicAnimation.OnAnimationEndListener {

    public final DialogSlideHelper helper;

    public SlideEndListener(DialogSlideHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean z, float f2, float f3) {
        helper.dialog.cancel();
        if (null != helper.windowParams) {
            helper.windowParams.y = helper.restY;
            helper.windowParams.dimAmount = helper.restDim;
            helper.window.setAttributes(helper.windowParams);
        }
    }

}

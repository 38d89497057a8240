/*
 * When its animator ends, puts the PhoneView images into their enlarged state by setting final
 * scale and alpha values directly.
 */
package t0;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.vivo.devicepower.ui.PhoneView;
import app.device.ReflectionUtil;

public class PhoneScaleEnlargeListener extends AnimatorListenerAdapter {

    public final PhoneView view;

    public PhoneScaleEnlargeListener(PhoneView view) {
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // On a device that ReflectionUtil reports as "tablet", the first three images are left
        // unchanged and only the fourth image is stretched.
        if (!"tablet".equals(ReflectionUtil.getDeviceType())) {
            view.firstImage.setScaleX(1.25f);
            view.firstImage.setScaleY(1.06f);
            view.secondImage.setScaleX(1.06f);
            view.secondImage.setScaleY(0.98f);
            // Alpha 0 hides the third image in the enlarged state; PhoneScaleResetListener sets it
            // back to 1.
            view.thirdImage.setAlpha(0f);
        }
        // The fourth image grows by 1.25 across and 1.6 down on every device type.
        view.fourthImage.setScaleX(1.25f);
        view.fourthImage.setScaleY(1.6f);
    }
}

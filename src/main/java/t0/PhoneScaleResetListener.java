/*
 * When its animator ends, returns every PhoneView image to scale 1.0 and the third image to full
 * opacity, undoing the values that PhoneScaleEnlargeListener sets. It resets all four images, so
 * the tablet case, where only the fourth image changed, is covered too.
 */
package t0;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.vivo.devicepower.ui.PhoneView;

public class PhoneScaleResetListener extends AnimatorListenerAdapter {

    public final PhoneView view;

    public PhoneScaleResetListener(PhoneView view) {
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.firstImage.setScaleX(1.0f);
        view.firstImage.setScaleY(1.0f);
        view.secondImage.setScaleX(1.0f);
        view.secondImage.setScaleY(1.0f);
        view.thirdImage.setAlpha(1f);
        view.fourthImage.setScaleX(1.0f);
        view.fourthImage.setScaleY(1.0f);
    }
}

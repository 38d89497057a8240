/*
 * Loops the progress bar's animation: each end schedules a restart of progressBar.a_5 on the bar's
 * next animation frame, not of the drawable passed to the callback, so a_5 must hold an
 * AnimatedVectorDrawable.
 */
package widget.animcompat;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;

import com.originui.widget.components.progress.VProgressBar;

/**
 * @hide
 * 动画结束后，在下一动画帧重新启动进度条动画
 */
public class ProgressAnimationEndCallback extends Animatable2.AnimationCallback {
    public final VProgressBar progressBar;

    public ProgressAnimationEndCallback(VProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        super.onAnimationEnd(drawable);
        progressBar.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                ((AnimatedVectorDrawable) progressBar.a_5).start();
            }
        });
    }
}

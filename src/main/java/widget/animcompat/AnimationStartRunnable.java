/*
 * Runnable that casts progressBar.a_5 to AnimatedVectorDrawable and starts it; any other drawable
 * type in that field makes the cast throw.
 */
package widget.animcompat;

import android.graphics.drawable.AnimatedVectorDrawable;

import com.originui.widget.components.progress.VProgressBar;

public class AnimationStartRunnable implements Runnable {
    public final VProgressBar progressBar;

    public AnimationStartRunnable(VProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        ((AnimatedVectorDrawable) progressBar.a_5).start();
    }
}

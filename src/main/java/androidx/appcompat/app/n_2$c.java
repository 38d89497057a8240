package androidx.appcompat.app;

import android.view.View;

import view.ViewPropertyAnimatorUpdateListener;

/**
 * Redraws the action bar's parent on each frame of the bar's animation.
 */
public class n_2$c implements ViewPropertyAnimatorUpdateListener {
    public final n_2 this$0;

    public n_2$c(n_2 actionBar) {
        this.this$0 = actionBar;
    }

    @Override
    public void onAnimationUpdate(View view) {
        ((View) this$0.d.getParent()).invalidate();
    }
}

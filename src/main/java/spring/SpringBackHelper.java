package spring;

import android.content.Context;
import android.view.animation.AnimationUtils;

/**
 * Springs a released offset back into [min, max]; scroller.currentValue holds the value of the
 * current frame.
 */
public class SpringBackHelper {
    public final Scroller scroller = new Scroller();
    public SpringMotion motion;
    public long startTime;

    public static class Scroller {
        public float currentValue;
    }

    public SpringBackHelper(Context context) {
    }

    public boolean springBack(int start, int min, int max) {
        int end = Math.max(min, Math.min(max, start));
        scroller.currentValue = start;
        if (end == start) {
            return false;
        }
        motion = new SpringMotion(start, end, 150f);
        startTime = AnimationUtils.currentAnimationTimeMillis();
        return true;
    }

    /** Advances one frame; false once the spring has settled. */
    public boolean computeScrollOffset() {
        if (motion == null) {
            return false;
        }
        motion.update((AnimationUtils.currentAnimationTimeMillis() - startTime) / 1000f);
        scroller.currentValue = motion.state.value;
        if (motion.isSettled()) {
            scroller.currentValue = motion.end;
            motion = null;
        }
        return true;
    }
}

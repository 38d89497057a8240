/*
 * Scroller that forces the five-argument startScroll to 500 ms whatever the caller passes, so a
 * 250 ms request still takes 500 ms; the four-argument form just delegates to Scroller.
 */
package t0;

import android.content.Context;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        duration = 500;
        super.startScroll(startX, startY, dx, dy, duration);
    }
}

package scroll;

import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Base of a helper that drives a scroll bar for a scrolling view; the subclass creates the
 * scroller when the helper is built.
 */
public abstract class ScrollerHelperBase {
    public Object createdScroller;

    public ScrollerHelperBase(ViewGroup viewGroup) {
        createdScroller = createScroller(viewGroup);
    }

    public abstract Object createScroller(ViewGroup viewGroup);

    public abstract Object getScroller();

    public abstract void onScrollChanged();

    public abstract void onScrollProgress(float percentage);

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract void setScrollBarEnabled(boolean scrollBarEnabled);

    public abstract void setScrollbarPadding(int padLeft, int padTop, int padRight, int padBottom);
}

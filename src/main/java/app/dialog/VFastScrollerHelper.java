/*
 * Adapts a VFastScroller to the ScrollerHelperBase hooks. createScroller builds a scroller with
 * the scroll bar on and both the fast-scroll bar and the text popup off. Each hook forwards to the
 * stored scroller. The constructor copies the base class field createdScroller into scroller. When
 * that object is null or not a VFastScroller, scroller stays null, every hook does nothing, and
 * onTouchEvent returns false.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.originui.widget.scrollbar.VFastScroller;
import com.originui.widget.scrollbar.VFastScrollerBuilder;

import scroll.ScrollerHelperBase;

public class VFastScrollerHelper extends ScrollerHelperBase {
    public VFastScroller scroller = null;

    public VFastScrollerHelper(ViewGroup viewGroup) {
        super(viewGroup);
        // A ClassCastException from a scroller of another type is swallowed here, so construction
        // never fails on it.
        try {
            scroller = (VFastScroller) createdScroller;
        } catch (Throwable th) {
            // not a VFastScroller: the helper stays inactive
        }
    }

    @Override
    public Object createScroller(ViewGroup viewGroup) {
        // Any failure in the builder or the library returns null instead of propagating.
        try {
            VFastScroller build = new VFastScrollerBuilder(viewGroup).setPadding(0, 0, 0, 0).setViewHelper(new ScrollerViewHelper(viewGroup)).build();
            build.setFastScrollBarEnabled(false);
            build.setScrollBarEnabled(true);
            build.setTextPopupViewEnabled(false);
            return build;
        } catch (Throwable th) {
            return null;
        }
    }

    @Override
    public Object getScroller() {
        return this.scroller;
    }

    @Override
    public void onScrollChanged() {
        VFastScroller vFastScroller = this.scroller;
        if (vFastScroller != null) {
            vFastScroller.onScrollChanged();
        }
    }

    @Override
    public void onScrollProgress(float percentage) {
        VFastScroller vFastScroller = this.scroller;
        if (vFastScroller != null) {
            // The percentage goes to VFastScroller's one-argument onScrollChanged overload, unlike
            // the no-argument call in onScrollChanged.
            vFastScroller.onScrollChanged(percentage);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        VFastScroller vFastScroller = this.scroller;
        if (vFastScroller != null) {
            return vFastScroller.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void setScrollBarEnabled(boolean scrollBarEnabled) {
        VFastScroller vFastScroller = this.scroller;
        if (vFastScroller != null) {
            vFastScroller.setScrollBarEnabled(scrollBarEnabled);
        }
    }

    @Override
    public void setScrollbarPadding(int padLeft, int padTop, int padRight, int padBottom) {
        VFastScroller vFastScroller = this.scroller;
        if (vFastScroller != null) {
            // Only the top and bottom padding reach the scroller; the left and right values are
            // not used.
            vFastScroller.setScrollbarPadding(padTop, padBottom);
        }
    }

    /**
     * Passed to the builder as its view helper; it declares no members and ignores the view group
     * it receives.
     */
    public static class ScrollerViewHelper implements VFastScroller.ViewHelper {
        public ScrollerViewHelper(ViewGroup viewGroup) {
        }
    }
}

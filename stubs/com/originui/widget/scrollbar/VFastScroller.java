// Stand-in for the maker's OriginUI fast scroller (not served): it drives the platform's own
// vertical scroll bar of the view and has no thumb or text popup of its own.
package com.originui.widget.scrollbar;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class VFastScroller {
    private final ViewGroup view;

    public interface ViewHelper {
    }

    VFastScroller(ViewGroup view) {
        this.view = view;
    }

    public void setFastScrollBarEnabled(boolean enabled) {
        if (view instanceof AbsListView) {
            ((AbsListView) view).setFastScrollEnabled(enabled);
        }
    }

    public void setScrollBarEnabled(boolean enabled) {
        view.setVerticalScrollBarEnabled(enabled);
    }

    public void setTextPopupViewEnabled(boolean enabled) {
    }

    public void onScrollChanged() {
        view.invalidate();
    }

    public void onScrollChanged(float percentage) {
        view.invalidate();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /** The platform's scroll bar keeps to the view's own padding. */
    public void setScrollbarPadding(int top, int bottom) {
    }
}

// Stand-in for the maker's OriginUI fast-scroller builder (not served): builds the stand-in
// VFastScroller over the platform's own scroll bar.
package com.originui.widget.scrollbar;

import android.view.ViewGroup;

public class VFastScrollerBuilder {
    private final ViewGroup view;

    public VFastScrollerBuilder(ViewGroup view) {
        this.view = view;
    }

    public VFastScrollerBuilder setPadding(int left, int top, int right, int bottom) {
        return this;
    }

    public VFastScrollerBuilder setViewHelper(VFastScroller.ViewHelper viewHelper) {
        return this;
    }

    public VFastScroller build() {
        return new VFastScroller(view);
    }
}

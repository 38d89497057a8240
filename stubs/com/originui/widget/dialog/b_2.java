// Stand-in for the maker's OriginUI dialog controller (not served): the title/content scroll area
// Q, the button scroll area S inside the panel P, their heights, and c(), which gives the button
// area a height.
package com.originui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class b_2 {
    public ContentScrollView Q;
    public View S;
    public MaxHeightLayout P;
    public int d0;
    public int e0;
    public boolean U;
    public boolean V;

    public static class ContentScrollView extends ScrollView {
        public ContentScrollView(Context context) {
            super(context);
        }

        public int getVerticalScrollRange() {
            return computeVerticalScrollRange();
        }
    }

    public static class MaxHeightLayout extends FrameLayout {
        public int maxHeight = Integer.MAX_VALUE;

        public MaxHeightLayout(Context context) {
            super(context);
        }

        public int getMaxHeight() {
            return maxHeight;
        }
    }

    public void c(int height) {
        S.getLayoutParams().height = height;
        S.requestLayout();
    }
}

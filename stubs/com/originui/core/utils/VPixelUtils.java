// Stand-in for the maker's OriginUI library (com.originui.core.utils), which is not served.
package com.originui.core.utils;

import android.content.res.Resources;

public final class VPixelUtils {
    private VPixelUtils() {
    }

    public static int dp2Px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

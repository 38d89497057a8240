// Stand-in for the maker's OriginUI library (com.originui.core.utils), which is not served. The
// maker's variable font weights become the plain font weights 600 and 700.
package com.originui.core.utils;

import android.graphics.Typeface;
import android.widget.TextView;

public final class VTextWeightUtils {
    private VTextWeightUtils() {
    }

    public static void setTextWeight60(TextView textView) {
        textView.setTypeface(Typeface.create(textView.getTypeface(), 600, false));
    }

    public static void setTextWeight70(TextView textView) {
        textView.setTypeface(Typeface.create(textView.getTypeface(), 700, false));
    }
}

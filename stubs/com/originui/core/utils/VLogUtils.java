// Stand-in for the maker's OriginUI library (com.originui.core.utils), which is not served.
package com.originui.core.utils;

import android.util.Log;

public final class VLogUtils {
    public static boolean sIsDebugOn = false;

    private VLogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d("OriginUI", msg);
    }

    public static void e(String msg) {
        Log.e("OriginUI", msg);
    }
}

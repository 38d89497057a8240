// Stand-in for the maker's OriginUI library (com.originui.core.utils), which is not served. It
// looks a resource up by name as the library does.
package com.originui.core.utils;

import android.content.Context;

public final class VGlobalThemeUtils {
    private VGlobalThemeUtils() {
    }

    public static int getGlobalIdentifier(Context context, String name, String type, String pkg) {
        return context.getResources().getIdentifier(name, type, pkg);
    }

    /**
     * A plain Android build applies no global theme.
     */
    public static boolean isApplyGlobalTheme(Context context) {
        return false;
    }
}

// Stand-in for the maker's OriginUI library (com.originui.core.utils), which is not served. A
// plain Android build has no system colour or fillet theme: the defaults below.
package com.originui.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

public final class VThemeIconUtils {
    public static boolean themeMainColorSet = false;

    private VThemeIconUtils() {
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean getFollowSystemColor() {
        return false;
    }

    public static boolean isSystemColorModeEnable() {
        return false;
    }

    public static boolean getFollowSystemFillet() {
        return false;
    }

    /**
     * -1: no system fillet level.
     */
    public static int getSystemFilletLevel() {
        return -1;
    }

    public static int getSystemFillet() {
        return 0;
    }

    /**
     * The theme's accent colour.
     */
    public static int getThemeMainColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        return value.data;
    }

    public interface ISystemColorRom14 {
        void setSystemColorByDayModeRom14(int[] systemDayColors);

        void setSystemColorNightModeRom14(int[] systemNightColors);

        void setSystemColorRom13AndLess(float systemAlpha);

        void setViewDefaultColor();
    }
}

// Stand-in for the maker's OriginUI library (com.originui.core.utils), which is not served. The
// device type comes from the maker's framework, which a plain Android build lacks: not a flip.
package com.originui.core.utils;

public final class VDeviceUtils {
    private VDeviceUtils() {
    }

    public static boolean isFlip() {
        return false;
    }
}

// Stand-in for the maker's OriginUI library (com.originui.core.utils), which is not served. The
// merged ROM version is the build's ROM version: 0 on a plain Android build.
package com.originui.core.utils;

import android.content.Context;
import android.os.FtBuild;

public final class VRomVersionUtils {
    private VRomVersionUtils() {
    }

    public static float getMergedRomVersion(Context context) {
        return FtBuild.getRomVersion();
    }
}

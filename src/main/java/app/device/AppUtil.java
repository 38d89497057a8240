/*
 * Tells whether a package is installed by asking PackageManager for its info.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package checks.
 */
public final class AppUtil {
    private AppUtil() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra data; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

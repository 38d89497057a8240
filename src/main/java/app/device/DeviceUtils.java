package app.device;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device facts: memory, density, layout direction and night mode.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * Null when the activity manager can't be had.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info;
    }
}

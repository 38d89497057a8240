package app.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.FtBuild;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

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

    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isRtlLayout() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The system night mode switch, the setting that the widget's night-mode observer watches.
     */
    public static boolean isNightModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "vivo_nightmode_used", 0) == 1;
    }

    /**
     * From ROM 14 the power-save mode is shown as the battery-life mode.
     */
    public static boolean useAltSavePowerText() {
        return FtBuild.getRomVersion() >= 14.0f;
    }
}

package app.devicepower.helper;

import static app.device.DevicePowerUtils.logDebug;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * Reads from Settings.System, unlike the layout and type observers, which use Settings.Global.
 * "deform_icons_size_explore" defaults to 1 when unset, and the field is set before the state is
 * applied.
 */
public class LauncherSizeObserver extends ContentObserver {
    public final LauncherStateHelper helper;

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public LauncherSizeObserver(LauncherStateHelper helper, Handler handler) {
        super(handler);
        this.helper = helper;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        helper.launcherSize = Settings.System.getInt(helper.resolver, "deform_icons_size_explore", 1);
        logDebug("LauncherStateHelper", "launcherSize: " + helper.launcherSize);
        helper.handleLauncherState();
        helper.sendUpdateLayoutMessage(0);
    }
}

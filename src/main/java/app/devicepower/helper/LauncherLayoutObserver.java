/*
 * Re-reads the global setting current_desktop_layout, defaulting to 0, each time the observed
 * content changes, and stores it on the shared LauncherStateHelper. The value is written before
 * handleLauncherState runs, so that call sees the new layout, and then a layout update is posted
 * with 0.
 */
package app.devicepower.helper;

import static app.device.DevicePowerUtils.logDebug;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public class LauncherLayoutObserver extends ContentObserver {
    public final LauncherStateHelper helper;

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public LauncherLayoutObserver(LauncherStateHelper helper, Handler handler) {
        super(handler);
        this.helper = helper;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        logDebug("LauncherStateHelper", "onChange...");
        helper.launcherLayout = Settings.Global.getInt(helper.resolver, "current_desktop_layout", 0);
        logDebug("LauncherStateHelper", "launcherLayout: " + helper.launcherLayout);
        helper.handleLauncherState();
        helper.sendUpdateLayoutMessage(0);
    }
}

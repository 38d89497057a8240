package app.devicepower.helper;

import static app.device.DevicePowerUtils.logDebug;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * Re-reads the Global setting "current_desktop_type", 0 when unset. The field is written before
 * applyLauncherState and the layout message run.
 */
public class LauncherTypeObserver extends ContentObserver {

    public final LauncherStateHelper helper;

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onChange} on, or null if none.
     */
    public LauncherTypeObserver(LauncherStateHelper helper, Handler handler) {
        super(handler);
        this.helper = helper;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        helper.launcherType = Settings.Global.getInt(helper.resolver, "current_desktop_type", 0);
        logDebug("LauncherStateHelper", "launcherType: " + helper.launcherType);
        helper.handleLauncherState();
        helper.sendUpdateLayoutMessage(0);
    }
}

/*
 * Content observer that, on any change notification delivered through the supplied handler, asks
 * the given PhoneBatteryHelper to recompute the phone's power mode.
 */
package app.devicepower.helper;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * 变化时重新计算手机电量模式
 */
public class BatteryLevelObserver extends ContentObserver {
    public final PhoneBatteryHelper batteryHelper;

    public BatteryLevelObserver(PhoneBatteryHelper batteryHelper, Handler handler) {
        super(handler);
        this.batteryHelper = batteryHelper;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        batteryHelper.updatePowerMode();
    }
}

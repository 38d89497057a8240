/*
 * Content observer that copies the global setting device_low_power_threshold into the shared
 * DevicePowerUtils.maxFetchCount, the value PhoneBatteryHelper compares battery levels against.
 */
package app.devicepower.helper;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import app.device.DevicePowerUtils;

/**
 * @Description: 监听低电量阈值
 */
public class LowPowerThresholdObserver extends ContentObserver {
    public final PhoneBatteryHelper helper;

    public LowPowerThresholdObserver(PhoneBatteryHelper helper, Handler handler) {
        super(handler);
        this.helper = helper;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // getInt without a default throws when the setting is absent or not a number; the catch
        // then keeps the previous maxFetchCount.
        try {
            DevicePowerUtils.maxFetchCount = Settings.Global.getInt(helper.resolver, "device_low_power_threshold");
            DevicePowerUtils.logDebug(PhoneBatteryHelper.LABEL,
                    "onChange: modify lowPowerThreshold=" + DevicePowerUtils.maxFetchCount);
        } catch (Exception e) {
            DevicePowerUtils.logDebug(PhoneBatteryHelper.LABEL, "onChange: set LOW_POWER_THRESHOLD failed");
        }
    }
}

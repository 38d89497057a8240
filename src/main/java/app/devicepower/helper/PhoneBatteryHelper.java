/*
 * Keeps the phone's own Device entry in step with battery broadcasts and power settings.
 * BatteryChangedReceiver writes level and charging state and derives a mode from the shared
 * threshold DevicePowerUtils.maxFetchCount, which thresholdObserver refreshes from a global
 * setting. updatePowerMode, called by BatteryLevelObserver, lets a power-save setting override
 * that mode. Both paths end with sendUpdateViewMessage, and release unregisters the observers and
 * the receiver.
 */
package app.devicepower.helper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.Settings;

import app.device.BroadcastReceiverCompat;
import app.device.DevicePowerUtils;

import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.service.BaseDeviceHelper;

import devices.DeviceManager;

/**
 * 1.监听广播，获取电量
 * 2.显示界面
 */
public class PhoneBatteryHelper extends BaseDeviceHelper {
    static final String LABEL = "PhoneBatteryHelper";
    public ContentObserver lowPowerObserver;
    public BatteryChangedReceiver batteryReceiver;
    /**
     * On a change, reads the global threshold into the shared maxFetchCount; an absent or
     * non-numeric setting throws and the old value stays.
     */
    public ContentObserver thresholdObserver = new ContentObserver(getHandler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            try {
                DevicePowerUtils.maxFetchCount = Settings.Global.getInt(resolver, "device_low_power_threshold");
                DevicePowerUtils.logDebug(LABEL, "onChange: modify lowPowerThreshold=" + DevicePowerUtils.maxFetchCount);
            } catch (Exception e) {
                DevicePowerUtils.logDebug(LABEL, "onChange: set LOW_POWER_THRESHOLD failed");
            }
        }
    };
    public Device device;
    public final Context context;
    public final DeviceManager deviceManager;
    public ContentResolver resolver;

    /**
     * Values from the last broadcast that changed anything; all start at 0 and are compared
     * against each new broadcast to skip repeats.
     */
    public int lastLevel;
    public int lastScale;
    public int lastStatus;


    public PhoneBatteryHelper(final Context context, final DeviceManager callback) {
        DevicePowerUtils.logDebug(LABEL, "PhoneBatteryHelper construct");
        this.context = context.getApplicationContext();
        this.deviceManager = callback;
    }

    public class BatteryChangedReceiver extends BroadcastReceiver {

        @Override
        @SuppressLint("SecDev_Quality_03_1")
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            DevicePowerUtils.logDebug(LABEL, "onReceive: intent->" + intent.getAction());
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Defaults are used when extras are missing or reading throws: level and scale 0,
                // status unknown.
                int level = 0, scale = 0, status = BatteryManager.BATTERY_STATUS_UNKNOWN;
                try {
                    level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                    status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                            BatteryManager.BATTERY_STATUS_UNKNOWN);
                } catch (Exception e) {
                    DevicePowerUtils.logDebug(LABEL, "onReceive get extra has exception:" + e);
                }
                DevicePowerUtils.logDebug(LABEL, "onReceive: level:" + level + ",scale:" + scale + ",status:" + status);
                // A repeat broadcast with identical level, scale and status does nothing. Scale is
                // compared but never stored on the device, so a scale change alone still refreshes
                // the view.
                if (lastLevel != level || lastScale != scale || lastStatus != status) {
                    // device is dereferenced without a check, so it must be set before broadcasts
                    // arrive. The raw EXTRA_LEVEL is stored as power, not divided by scale.
                    device.setPower(level);
                    device.setCharging(status == BatteryManager.BATTERY_STATUS_CHARGING);
                    // Mode 3, which updatePowerMode sets for power-save, is kept. Otherwise the
                    // level must be strictly above maxFetchCount for mode 1: with threshold 20,
                    // level 21 gives 1 and level 20 gives 2.
                    if (device.getMode() != 3) {
                        if (device.getPower() > DevicePowerUtils.maxFetchCount) {
                            device.setMode(1);
                        } else {
                            device.setMode(2);
                        }
                    }
                    DevicePowerUtils.logDebug(LABEL, "onReceive: phone battery update widget");
                    sendUpdateViewMessage();
                    // Saved only after the update, so the next broadcast with the same three
                    // values is skipped.
                    lastLevel = level;
                    lastScale = scale;
                    lastStatus = status;
                }
            }
        }
    }

    public final void updatePowerMode() {
        try {
            // A missing power_save_type reads as -1 and falls through to the threshold rule; only
            // value 2 forces mode 3. Any exception skips the view update.
            int lowPowerLevel = Settings.System.getInt(resolver, "power_save_type", -1);
            DevicePowerUtils.logDebug(LABEL, "onChange:  lowPowerLevel= " + lowPowerLevel);
            if (lowPowerLevel == 2) {
                device.setMode(3);
            } else {
                if (device.getPower() > DevicePowerUtils.maxFetchCount) {
                    device.setMode(1);
                } else {
                    device.setMode(2);
                }
            }
            sendUpdateViewMessage();
        } catch (Exception localException) {
            DevicePowerUtils.logDebug(LABEL, "onChange: mLowPowerObserver SettingNotFoundException:" + localException);
        }
    }

    /**
     * 停止后台继续监听广播
     */
    public final void release() {
        DevicePowerUtils.logDebug(LABEL, "release: ");
        // One try covers every step, so if unregistering an observer throws, the remaining fields
        // are not cleared and the receiver stays registered.
        try {
            if (resolver != null) {
                resolver.unregisterContentObserver(lowPowerObserver);
                resolver.unregisterContentObserver(thresholdObserver);
                resolver = null;
                lowPowerObserver = null;
                thresholdObserver = null;
            }
            if (batteryReceiver != null) {
                BroadcastReceiverCompat.unregisterReceiverCompat(context, batteryReceiver);
                batteryReceiver = null;
            }
        } catch (Exception e) {
            DevicePowerUtils.logDebug(LABEL, "release failed.e->" + e);
        }
    }
}

/*
 * Sets up an in-memory data bus and registers a VIPC server at construction. After that, a Timer
 * asks vipcClient for the device list once a minute, and syncDevices strips type-20 devices from
 * DeviceManager and then asks for a widget refresh. The polling task and resetTimer share timer
 * and requestCount, and changes to timer are made while holding this helper's monitor. Time and
 * time-zone broadcasts restart polling only while a timer is live.
 */
package com.vivo.devicepower.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.LogHelper;

import com.vivo.devicepower.model.Device;
import com.vivo.vipc.databus.BusConfig;

import devices.DeviceManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.tasks.DelayedActionRunnable;
import app.device.DevicePowerUtils;
import app.device.DeviceUtil;
import app.devicepower.helper.WatchVipcClient;
import app.devicepower.helper.WatchVipcServer;

public class VivoWatchHelper extends BaseDeviceHelper {
    private static final String TAG = "vivoWatchHelper";
    public final Context context;

    public WatchVipcServer vipcServer;
    public WatchVipcClient vipcClient; // 请求手表设备列表
    public Timer timer;
    public WatchTimerTask watchTask;
    public int requestCount = 0; // 计数,控制请求次数
    public TimeChangedReceiver timeChangedReceiver;

    public VivoWatchHelper(Context context) {
        DevicePowerUtils.logDebug(TAG, "VivoWatchHelper construct");
        this.context = context.getApplicationContext();
        BusConfig.init(this.context,
                new BusConfig.Builder()
                        .supportStorage("memory")
                        .defaultStorage("memory"));
        // A failed registration is logged and swallowed, so construction still completes with
        // vipcServer set.
        vipcServer = new WatchVipcServer();
        try {
            DevicePowerUtils.logDebug(TAG, "construct VIPCServer isRegister: " + vipcServer.register());
        } catch (Exception e) {
            DevicePowerUtils.logErrorThrowable(TAG, "VIPCServer register failed. e->", e);
        }
    }

    /**
     * Reads an int from the manifest meta-data of the com.vivo.health package. A missing package
     * or missing meta-data throws and is mapped to -1, while a key that is absent from existing
     * meta-data gives Bundle's default of 0.
     */
    public final int getHealthDeviceVersion(Context context) {
        int version = -1;
        try {
            version = context.getPackageManager()
                    .getApplicationInfo("com.vivo.health",
                            PackageManager.GET_META_DATA)
                    .metaData.getInt("health.device.manager.version");
        } catch (Exception e) {
            DevicePowerUtils.logErrorThrowable(TAG, "getHealthDeviceVersion failed. e:", e);
            version = -1;
        }
        return version;
    }

    public void syncDevices() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        if (deviceManager != null) {
            int index = 0;
            // 移除所有类型为 20 的设备
            while (index != -1) {
                index = DeviceUtil.indexOfFirstType(deviceManager.getDevices(), 20);
                if (index != -1) {
                    Device device = deviceManager.getDevice(index);
                    if (device != null) {
                        DeviceManager.getInstance().removeDevice(device);
                    }
                }
            }
            sendUpdateViewMessage();
        }
    }

    public final Runnable timerRunnable = new DelayedActionRunnable(this, 1);

    /**
     * start or reset timer. will start at once
     */
    @SuppressLint("SecDev_Perf_06")
    public final synchronized void resetTimer() {
        // Both branches end the same way, with a fresh Timer and WatchTimerTask that run at once
        // and then repeat every 60,000 ms. requestCount is not cleared here, so the 10-request
        // limit counts across resets.
        DevicePowerUtils.logDebug(TAG, "resetTimer");
        if (timer != null) {
            timer.cancel();
            timer = null;
            watchTask.cancel();
            watchTask = null;
            timer = new Timer();
            watchTask = new WatchTimerTask();
            timer.schedule(watchTask, 0, TimeUnit.MINUTES.toMillis(1));
        } else {
            DevicePowerUtils.logDebug(TAG, "registerTimer");
            if (timer == null) {
                timer = new Timer();
                watchTask = new WatchTimerTask();
                timer.schedule(watchTask, 0, TimeUnit.MINUTES.toMillis(1));
            }
        }
    }

    /**
     * Runs on the Timer's own thread. Nothing happens, and the count does not advance, while
     * vipcClient is null.
     */
    public class WatchTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (vipcClient != null) {
                    DevicePowerUtils.logDebug(TAG,
                            "WatchTimerTask: requestDeviceList request count:" + requestCount);
                    // The pre-increment caps the requests at ten: runs 1 to 10 call
                    // requestDeviceList, and run 11 stops the timer instead. The timer is cleared
                    // while holding the same monitor that resetTimer uses, and once it is null
                    // TimeChangedReceiver no longer restarts polling.
                    if (++requestCount > 10) {
                        synchronized (VivoWatchHelper.this) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                        this.cancel();
                        DevicePowerUtils.logWarnDevicePower(TAG, "reach max request count cancel timer task");
                        return;
                    }
                    vipcClient.requestDeviceList();
                }
            } catch (Exception e) {
                LogHelper.logError("WatchTimerTask requestDeviceList failed. e->", e, "vivoWatchHelper");
            }
        }
    }

    public class TimeChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                        || Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    // Only restarts an active poll, so a poll stopped by the request limit stays
                    // stopped.
                    if (timer != null) {
                        resetTimer();
                    }
                }
            }
        }
    }

}

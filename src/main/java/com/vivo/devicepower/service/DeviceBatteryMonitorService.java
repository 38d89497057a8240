/*
 * Keeps a shared list of connected devices and their battery levels, starts and stops per-device
 * helpers, and drives refreshes of home-screen widgets and of bound dialog or lock-screen
 * listeners. Clients bind through one of three intent actions: one gets a Messenger into
 * ActiveHandler, whose messages switch the helpers on (handleActive) or off (handleInactive) and
 * toggle widget updates; the other two get binders through which a dialog or lock-screen card
 * takes part. Once active, WidgetHandler runs an 800 ms self-reposting tick that pushes the
 * DeviceManager list out whenever an update has been flagged. Both handlers run on the main looper
 * and share the service's boolean flags, and a fold-state callback sets isInnerScreen, which picks
 * the inner-screen or out-screen tick.
 */
package com.vivo.devicepower.service;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.vivo.devicepower.R;
import com.vivo.devicepower.activity.DevicePowerDetailDialog;
import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.widget.DarkDevicePowerWidget;
import com.vivo.devicepower.widget.WhiteDevicePowerWidget;
import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.request.Server;

import androidx.appcompat.app.LogHelper;

import app.device.BroadcastReceiverCompat;
import app.device.DeviceUtil;
import app.device.DevicePowerUtils;
import app.device.DeviceStorage;
import app.device.AppUtil;
import app.device.ReflectionUtil;
import app.tasks.WidgetListener;
import report.VCodeUtils;

import app.devicepower.helper.BluetoothHelper;
import app.devicepower.helper.LauncherLayoutObserver;
import app.devicepower.helper.LauncherSizeObserver;
import app.devicepower.helper.LauncherStateHelper;
import app.devicepower.helper.LauncherTypeObserver;
import app.devicepower.helper.LowPowerThresholdObserver;
import app.devicepower.helper.PhoneBatteryHelper;
import app.devicepower.helper.BatteryLevelObserver;
import app.devicepower.helper.TwsContentObserver;
import app.devicepower.helper.PencilHelper;
import app.devicepower.helper.TwsHelper;
import app.devicepower.helper.WatchVipcClient;
import app.devicepower.helper.WatchClientListener;
import app.devicepower.helper.WatchServerListener;
import app.devicepower.helper.WatchVipcServer;

import devices.BluetoothHeadsetManager;
import devices.DeviceManager;
import devices.FoldStatusManager;
import devices.WidgetViewManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executor;

import static app.device.DevicePowerUtils.logDebug;
import static app.device.DevicePowerUtils.logDebugDevicePower;
import static app.device.DevicePowerUtils.logError;
import static app.device.DevicePowerUtils.logErrorThrowable;
import static app.device.DevicePowerUtils.logWarnDevicePower;

/**
 * onStartCommand only logs and defers to the superclass, so control arrives through onBind
 * clients, ClickReceiver broadcasts and the fold-state callback. Device data lives in the
 * DeviceManager singleton, and this class takes DeviceManager.LOCK wherever it edits that list
 * directly.
 */
public class DeviceBatteryMonitorService
        extends Service {

    private static final String TAG = "DeviceBatteryMonitorService";
    /**
     * SharedPreferences file that handleInactive writes the JSON-encoded device list into, under
     * the key "deviceList".
     */
    private static final String SP_NAME_DEVICE_LIST = "SP_DeviceList";

    /**
     * Set to the service itself in onCreate and cleared in onDestroy; WidgetHandler returns early
     * while it is null, so no widget work runs after destruction.
     */
    public Context context;
    /**
     * True once ActiveHandler message 6 or a widget click has run handleActive, and false again
     * after message 7 or 10; it keeps handleActive from being repeated on a service that is
     * already active.
     */
    public boolean isActive;
    /**
     * Tracks whether the out-screen path (message 9) has activated the helpers; message 10 and
     * some LockBinder calls reset it.
     */
    public boolean isLockActive;
    /**
     * Wraps mainHandler and is returned from onBind for the plain bind action, so bound clients
     * can post ActiveHandler messages.
     */
    public Messenger messenger;
    public Handler mainHandler;
    public BroadcastReceiver clickReceiver;
    public DeviceManager deviceManager;
    public WidgetViewManager widgetManager;
    /**
     * Static so the static handleActive and handleInactive methods and both nested handlers can
     * reach it; onCreate replaces it, and onDestroy only empties its queue.
     */
    public static WidgetHandler widgetHandler;
    /**
     * When true, each inner-screen tick (message 6) with an update pending also pushes the device
     * list to dialogChangeListener; set by clicks and by an inactive message whose arg1 is 1.
     */
    public boolean isCanUpdateDialog;
    /**
     * Starts true and is rechecked above SDK level R in onCreate and handleActive; while false the
     * device list is cut to its first entry and handleActive skips the watch, TWS, pencil and
     * Bluetooth helpers.
     */
    public boolean isBluetoothConnectGranted = true;
    /**
     * Gates the widget redraw in the inner-screen tick; handleInactive clears it, clicks set it,
     * and ActiveHandler message 8 toggles it.
     */
    public boolean isAllowUpdateWidget = true;

    public PhoneBatteryHelper phoneBatteryHelper;
    public TwsHelper vivoTwsHelper;
    public VivoWatchHelper vivoWatchHelper;
    public BluetoothHelper bluetoothHelper;
    public PencilHelper baseDeviceHelper;
    public LauncherStateHelper launcherStateHelper;
    public DialogBinder dialogBinder;
    public LockBinder lockBinder;
    public DeviceChangeListener dialogChangeListener;
    public DeviceChangeListener lockChangeListener;
    public boolean isInnerScreen = true;//是否为内屏状态
    /**
     * Follows LockBinder calls for any display id other than 1; when true, the out-screen tick
     * redraws the widgets in lock mode.
     */
    public boolean isOutScreenLockActive;
    public boolean isBigCardActive;//是否为大卡模式
    /**
     * elapsedRealtime of the last exposure event that ClickReceiver accepted; repeats within one
     * second of it are not saved.
     */
    public long lastExposureTime;
    /**
     * Class and Method handles resolved on first use by the two fold-callback methods and reused
     * afterwards; onDestroy clears the two class handles.
     */
    public Class<?> deviceStateManagerClass;
    public Class<?> deviceStateCallbackClass;
    public Method unregisterCallbackMethod;
    public Method registerCallbackMethod;
    /**
     * Registered by reflection in onCreate. onFoldStatusChanged is the only method here that
     * changes state; the others just log or do nothing.
     */
    public DeviceStateManager.DeviceStateCallback foldStateCallback = new DeviceStateManager.DeviceStateCallback() {
        @Override
        public void onDeviceStateChanged(DeviceState state) {
        }

        public void onStateChanged(int state) {
            LogHelper.logDebug("onStateChanged: state->", state, TAG);
        }

        public void onFoldStatusChanged(int state) {
            logDebug(TAG, "onFoldStatusChanged: state->" + state);
            // Fold status is acted on only when the device-type property reads "flip". A status of
            // 1 sets isInnerScreen true and any other value sets it false, which later chooses
            // between the inner-screen and out-screen ticks.
            if ("flip".equals(ReflectionUtil.getDeviceType())) {
                isInnerScreen = state == 1;
                FoldStatusManager foldStatusManager = FoldStatusManager.getInstance();
                // Listeners are notified while FoldStatusManager.LOCK is held, the same lock
                // LockBinder takes to add and remove them, so the list cannot change during the
                // loop.
                synchronized (FoldStatusManager.LOCK) {
                    for (FoldStatusManager.FoldStatusListener listener : foldStatusManager.foldListeners) {
                        listener.onFoldStatusChanged(state);
                    }
                }
            }
        }
    };

    /**
     * Each action yields a different binder: the Messenger binder for the plain bind action (null
     * before onCreate or after onDestroy has cleared it), or a fresh DialogBinder or LockBinder. A
     * null intent or an unknown action gets null, which refuses the bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (intent == null) {
            return null;
        }
        String action = intent.getAction();
        logDebug(TAG, "onBind: intent->" + action);
        if ("com.vivo.devicepower.bind_service".equals(action)) {
            if (messenger != null) {
                return messenger.getBinder();
            }
        } else if ("com.vivo.devicepower.dialog_bind_service".equals(action)) {
            // Every dialog bind creates a new binder and overwrites the stored one; the listener
            // it sets is kept on the service, not on the binder.
            dialogBinder = new DialogBinder();
            logDebug(TAG, "onBind:  mDialogBinder: " + dialogBinder);
            return dialogBinder;
        } else if ("com.vivo.devicepower.lock_bind_service".equals(action)) {
            lockBinder = new LockBinder();
            logDebug(TAG, "onBind:  mLockBinder: " + lockBinder);
            return lockBinder;
        }
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        logDebug(TAG, "onRebind: ");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logDebug(TAG, "onUnbind: intent:" + intent.getAction());
        // Returning false tells the system not to call onRebind on later binds, so onBind runs
        // again instead.
        return false;
    }

    /**
     * Sets up the handlers and shared singletons, restores the saved device list and constructs
     * every helper; receivers, observers and service bindings are attached later, in handleActive.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        logDebug(TAG, "onCreate: PowerMonitorService");
        context = this;
        // mainHandler has to exist before the Messenger that wraps it is built on the next line.
        mainHandler = new ActiveHandler(Looper.getMainLooper(), this);
        messenger = new Messenger(mainHandler);

        deviceManager = DeviceManager.getInstance();
        widgetManager = WidgetViewManager.getInstance();
        widgetHandler = new WidgetHandler(Looper.getMainLooper(), this);

        // registerFoldStateCallback already catches its own failures; either way a failure only
        // logs, and isInnerScreen keeps its default of true.
        try {
            registerFoldStateCallback(this);
        } catch (Exception e){
            DevicePowerUtils.logDebugDevicePower(TAG, "onFoldStatusChanged error. e->" + e.getMessage());
        }


        // BLUETOOTH_CONNECT is a runtime permission only above R, so on older versions
        // isBluetoothConnectGranted keeps its initial true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED) {
                isBluetoothConnectGranted = true;
                logDebug(TAG, "BLUETOOTH_CONNECT is PERMISSION_GRANTED");
            } else {
                isBluetoothConnectGranted = false;
                logDebug(TAG, "getAllowRequestPermission: " + DeviceStorage.isAllowRequestPermission(context));

                // The global setting "widget_request_permission" mirrors the stored allowance as 1
                // or 0.
                if (DeviceStorage.isAllowRequestPermission(context)) {
                    Settings.Global.putInt(getContentResolver(), "widget_request_permission", 1);
                } else {
                    Settings.Global.putInt(getContentResolver(), "widget_request_permission", 0);
                }
            }
        }

        // A null result leaves the manager as it was; otherwise the restored devices are added
        // first and duplicates are pruned afterwards.
        List<Device> deviceList = DeviceStorage.loadDeviceList(context);
        logDebug(TAG, "deviceList: ->" + deviceList);
        if (deviceList != null) {
            deviceManager.addDevices(deviceList);
            DeviceManager manager = deviceManager;
            synchronized (DeviceManager.LOCK) {
                // 同类型设备只保留一个
                for (int type : new int[]{1, 20, 50, 51, 52, 75}) {
                    // The cast needs indexesOfType to return an ArrayList; any other List type
                    // would throw here.
                    ArrayList<Integer> indexes = (ArrayList<Integer>) DeviceUtil.indexesOfType(manager.devices, type);
                    if (indexes.size() > 1) {
                        // Worked example: if entries of one listed type sit at indexes 0, 3 and 5,
                        // the loop removes 5 and then 3 and keeps 0. Removing from the highest
                        // index down keeps the indexes still to be removed valid.
                        for (int index = indexes.size() - 1; index > 0; index--) {
                            manager.devices.remove(indexes.get(index).intValue());
                        }
                    }
                }
            }
        }
        // Without the permission only the first device is kept; handleActive repeats this trim
        // while the permission is still missing.
        if (!isBluetoothConnectGranted) {
            deviceManager.trimToFirstDevice();
        }
        // The helpers are only constructed here; handleActive attaches their receivers, observers
        // and bindings, and handleInactive or onDestroy takes them down again.
        phoneBatteryHelper = new PhoneBatteryHelper(context, deviceManager);
        vivoTwsHelper = new TwsHelper(context, deviceManager);
        vivoWatchHelper = new VivoWatchHelper(context);
        bluetoothHelper = new BluetoothHelper(context, deviceManager);
        baseDeviceHelper = new PencilHelper(context);
        launcherStateHelper = new LauncherStateHelper(context);

        // One receiver handles both the widget click action and the cross-process event-upload
        // action, and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vivo.devicepower.click");
        intentFilter.addAction("com.vivo.devicepower.vcode_cross_process_action");
        clickReceiver = new ClickReceiver();
        BroadcastReceiverCompat.registerReceiverCompat(this, clickReceiver, intentFilter);
    }

    /**
     * Looks up the runtime class's registerCallback(Executor, DeviceStateCallback) once and caches
     * the Method. Callbacks arrive on the main executor, the thread both handlers use, so
     * isInnerScreen is written and read on one thread. Any failure, including a null system
     * service or a missing method, is caught and logged.
     */
    public final void registerFoldStateCallback(Context context) {
        try {
            if (deviceStateManagerClass == null) {
                deviceStateManagerClass = DeviceStateManager.class;
            }
            if (deviceStateCallbackClass == null) {
                deviceStateCallbackClass = DeviceStateManager.DeviceStateCallback.class;
            }
            Object dsm = context.getSystemService(deviceStateManagerClass);
            Executor executor = context.getMainExecutor();
            if (registerCallbackMethod == null) {
                registerCallbackMethod = dsm.getClass().getMethod("registerCallback", Executor.class, deviceStateCallbackClass);
            }
            registerCallbackMethod.invoke(dsm, executor, foldStateCallback);
            logDebug(TAG, "registerCallbackReflect");
        } catch (Exception e) {
            LogHelper.logError(e, DevicePowerUtils.newStringBuilder("registerCallbackReflect failed. e-> "), TAG);
        }
    }

    /**
     * Mirror of the registration: unregisterCallback(DeviceStateCallback) is resolved once,
     * cached, and invoked with the same callback instance that was registered.
     */
    public final void unregisterFoldStateCallback(Context context) {
        try {
            if (deviceStateManagerClass == null) {
                deviceStateManagerClass = DeviceStateManager.class;
            }
            if (deviceStateCallbackClass == null) {
                deviceStateCallbackClass = DeviceStateManager.DeviceStateCallback.class;
            }
            Object dsm = context.getSystemService(deviceStateManagerClass);
            if (unregisterCallbackMethod == null) {
                unregisterCallbackMethod = dsm.getClass().getMethod("unregisterCallback", deviceStateCallbackClass);
            }
            unregisterCallbackMethod.invoke(dsm, foldStateCallback);
            logDebug(TAG, "unregisterCallbackReflect");
        } catch (Exception e) {
            LogHelper.logError(e, DevicePowerUtils.newStringBuilder("unregisterCallbackReflect failed. e-> "), TAG);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logDebug(TAG, "onStartCommand: ");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Tears down in a fixed order: clears the shared device list, unregisters the click receiver,
     * then releases each helper and nulls its field, and finally drops the handlers, the fold
     * callback and the binder state.
     */
    @Override
    public void onDestroy() {
        logDebug(TAG, "onDestroy: ");
        super.onDestroy();
        DeviceManager manager = deviceManager;
        // DeviceManager is a shared singleton, so this clear under its lock empties the list for
        // every holder of that instance.
        synchronized (DeviceManager.LOCK) {
            logDebug("DeviceManager", "removeAll ");
            manager.devices.clear();
        }
        BroadcastReceiverCompat.unregisterReceiverCompat(this, clickReceiver);

        PhoneBatteryHelper phoneHelper = phoneBatteryHelper;
        if (phoneHelper != null) {
            logDebug("PhoneBatteryHelper", "onDestroy");
            phoneHelper.release();
            phoneBatteryHelper = null;
        }
        // TWS teardown unbinds its service, removes the content observer, unregisters the
        // receiver, drops queued work and quits the worker thread. handleInactive runs the same
        // steps, but here the helper's context and the helper itself are also dropped.
        TwsHelper twsHelper = vivoTwsHelper;
        if (twsHelper != null) {
            logDebug("VivoTwsHelper", "onDestroy");
            twsHelper.unbindTwsService();
            ContentResolver resolver = twsHelper.contentResolver;
            if (resolver != null) {
                resolver.unregisterContentObserver(twsHelper.contentObserver);
                twsHelper.contentResolver = null;
                twsHelper.contentObserver = null;
            }
            twsHelper.unregisterTwsReceiver();
            Handler workHandler = twsHelper.handler2;
            if (workHandler != null) {
                workHandler.removeCallbacksAndMessages(null);
            }
            twsHelper.handler2 = null;
            HandlerThread workThread = twsHelper.workerThread;
            if (workThread != null && workThread.isAlive()) {
                twsHelper.workerThread.quit();
            }
            twsHelper.workerThread = null;
            twsHelper.context = null;
            vivoTwsHelper = null;
        }
        VivoWatchHelper watchHelper = vivoWatchHelper;
        if (watchHelper != null) {
            logDebug("vivoWatchHelper", "onDestroy");
            // watchTask is cancelled only inside this branch, that is, only when a timer is
            // present.
            Timer timer = watchHelper.timer;
            if (timer != null) {
                timer.cancel();
                watchHelper.timer = null;
                watchHelper.watchTask.cancel();
                watchHelper.watchTask = null;
            }
            if (watchHelper.timeChangedReceiver != null) {
                logDebug("vivoWatchHelper", "onDestroy unregisterReceiver:" + watchHelper.timeChangedReceiver);
                BroadcastReceiverCompat.unregisterReceiverCompat(watchHelper.context, watchHelper.timeChangedReceiver);
                watchHelper.timeChangedReceiver = null;
            }
            watchHelper.requestCount = 0;
            watchHelper.vipcClient = null;
            // unRegister failures are logged, and the server's listener and reference are dropped
            // anyway.
            Server server = watchHelper.vipcServer;
            if (server != null) {
                try {
                    server.unRegister();
                } catch (Exception e) {
                    logErrorThrowable("vivoWatchHelper", "VIPCServer unRegister failed. e->", e);
                }
                watchHelper.vipcServer.serverListener = null;
                watchHelper.vipcServer = null;
            }
            vivoWatchHelper = null;
        }

        BluetoothHelper btHelper = bluetoothHelper;
        if (btHelper != null) {
            logDebug("BluetoothHelper", "onDestroy");
            // If unregistering throws, the receiver field is nulled so the stale receiver is not
            // kept.
            try {
                btHelper.unregisterReceiver();
            } catch (Exception e) {
                logDebug("BluetoothHelper", "unRegisterBroadcast failed");
                btHelper.receiver = null;
            }
            // The headset profile proxy held by BluetoothHeadsetManager is closed only when that
            // manager has an adapter.
            BluetoothHeadsetManager headsetManager = BluetoothHeadsetManager.getInstance(btHelper.context);
            BluetoothAdapter adapter = headsetManager.mBluetoothAdapter;
            if (adapter != null) {
                adapter.closeProfileProxy(1, headsetManager.mHeadset);
            }
            bluetoothHelper = null;
        }
        PencilHelper pencilHelper = baseDeviceHelper;
        if (pencilHelper != null) {
            logDebug("BaseDeviceHelper", "onDestroy: ");
            pencilHelper.unregisterPenReceiver();
            pencilHelper.unbindPenService();
            baseDeviceHelper = null;
        }

        LauncherStateHelper launcherHelper = launcherStateHelper;
        if (launcherHelper != null) {
            logDebug("LauncherStateHelper", "onDestroy");
            try {
                launcherHelper.unregisterObservers();
            } catch (Exception e) {
                logDebug("LauncherStateHelper", "unregisterObserver failed");
            }
            launcherStateHelper = null;
        }

        // With messenger null, later onBind calls for the plain bind action return null.
        if (messenger != null) {
            messenger = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        // widgetHandler is static and not nulled, but emptying its queue stops the self-reposting
        // 800 ms ticks.
        if (widgetHandler != null) {
            widgetHandler.removeCallbacksAndMessages(null);
        }
        try {
            unregisterFoldStateCallback(this);
        } catch (Exception e) {
            LogHelper.logError("unregisterCallbackReflect:", e, TAG);
        }
        context = null;
        dialogBinder = null;
        lockBinder = null;
        lockChangeListener = null;
        dialogChangeListener = null;
        deviceStateCallbackClass = null;
        deviceStateManagerClass = null;

    }

    /**
     * Starts the helpers against the current service state. The phone and launcher helpers start
     * whenever present; the watch, TWS, pencil and Bluetooth helpers start only with
     * BLUETOOTH_CONNECT. It ends by starting the inner-screen or out-screen tick, depending on
     * isInnerScreen.
     */
    public static void handleActive(DeviceBatteryMonitorService service) {
        logDebug(TAG, "handleActive");

        // 权限检测
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            // The permission is checked again on every activation; a denial trims the list to its
            // first device again.
            if (service.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED) {
                service.isBluetoothConnectGranted = true;
                logDebug(TAG, "BLUETOOTH_CONNECT is PERMISSION_GRANTED");
            } else {
                logDebug(TAG, "BLUETOOTH_CONNECT is not PERMISSION_GRANTED");
                service.isBluetoothConnectGranted = false;
                service.deviceManager.trimToFirstDevice();
            }
        }

        PhoneBatteryHelper phoneHelper = service.phoneBatteryHelper;
        if (phoneHelper != null) {
            // BaseDeviceHelper.enabled is a static flag set true by the phone, launcher, watch,
            // TWS and pencil branches here, and set false by every helper branch in
            // handleInactive.
            BaseDeviceHelper.enabled = true;
            logDebug("PhoneBatteryHelper", "onActive: ");
            logDebug("PhoneBatteryHelper", "initPhoneBattery ");
            String marketName = ReflectionUtil.SystemPropertyGetter.getSystemProperty("ro.vivo.market.name", "");
            int batteryLevel;
            // If the BatteryManager lookup throws, batteryLevel falls back to -1, and that value
            // is stored on the device below.
            try {
                batteryLevel = ((BatteryManager) phoneHelper.context.getSystemService(Context.BATTERY_SERVICE))
                        .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            } catch (Exception e) {
                logDebug("PhoneBatteryHelper", "get battery manager failed");
                batteryLevel = -1;
            }
            if (phoneHelper.device == null) {
                phoneHelper.device = new Device();
            }
            phoneHelper.device.setName(marketName);
            phoneHelper.device.setType(1);
            phoneHelper.device.setId(1);
            // Lookup order: an exact match for the phone device; otherwise the first type-1 entry,
            // which is renamed and stamped with type and id 1; otherwise the new device is added.
            // Example: a restored list holding a type-1 entry under an older name is reused, not
            // duplicated.
            int index = DeviceUtil.indexOfDevice(phoneHelper.deviceManager.getDevices(), phoneHelper.device);
            LogHelper.logDebug("init: index->", index, "PhoneBatteryHelper");
            if (index != -1) {
                phoneHelper.device = phoneHelper.deviceManager.getDevice(index);
            } else {
                int typeIndex = DeviceUtil.indexOfFirstType(phoneHelper.deviceManager.getDevices(), 1);
                if (typeIndex != -1) {
                    Device device = phoneHelper.deviceManager.getDevice(typeIndex);
                    phoneHelper.device = device;
                    if (device != null) {
                        device.setName(marketName);
                        phoneHelper.device.setType(1);
                        phoneHelper.device.setId(1);
                    }
                } else {
                    phoneHelper.deviceManager.addDevice(phoneHelper.device);
                }
            }
            // 找不到手机设备时不再继续初始化
            if (phoneHelper.device != null) {
                phoneHelper.device.setPower(batteryLevel);
                phoneHelper.lastLevel = batteryLevel;
                // Mode 3 is left as it is; any other mode becomes 1 when the level exceeds
                // DevicePowerUtils.maxFetchCount and 2 otherwise. Example: level 80 with a
                // threshold below 80 gives mode 1.
                if (phoneHelper.device.getMode() != 3) {
                    if (phoneHelper.device.getPower() > DevicePowerUtils.maxFetchCount) {
                        phoneHelper.device.setMode(1);
                    } else {
                        phoneHelper.device.setMode(2);
                    }
                }
                // The resolver and both observers are created only once and then reused, but they
                // are registered again on every activation.
                if (phoneHelper.resolver == null) {
                    phoneHelper.resolver = phoneHelper.context.getContentResolver();
                }
                if (phoneHelper.lowPowerObserver == null) {
                    phoneHelper.lowPowerObserver = new BatteryLevelObserver(phoneHelper, phoneHelper.getHandler());
                }
                if (phoneHelper.thresholdObserver == null) {
                    phoneHelper.thresholdObserver = new LowPowerThresholdObserver(phoneHelper, phoneHelper.getHandler());
                }
                phoneHelper.resolver.registerContentObserver(Settings.System.getUriFor("power_save_type"), false,
                        phoneHelper.lowPowerObserver);
                phoneHelper.resolver.registerContentObserver(Settings.Global.getUriFor("device_low_power_threshold"),
                        false, phoneHelper.thresholdObserver);
                phoneHelper.updatePowerMode();
                try {
                    // BATTERY_CHANGED is a sticky broadcast, so registering delivers the latest
                    // battery state to the receiver straight away.
                    IntentFilter batteryFilter = new IntentFilter();
                    batteryFilter.addAction("android.intent.action.BATTERY_CHANGED");
                    if (phoneHelper.batteryReceiver == null) {
                        phoneHelper.batteryReceiver = phoneHelper.new BatteryChangedReceiver();
                    }
                    BroadcastReceiverCompat.registerReceiverCompat(phoneHelper.context, phoneHelper.batteryReceiver, batteryFilter);
                } catch (Exception e) {
                    logDebug("PhoneBatteryHelper", "registerReceiver failed: e->" + e);
                }
            }
        }
        LauncherStateHelper launcherHelper = service.launcherStateHelper;
        if (launcherHelper != null) {
            BaseDeviceHelper.enabled = true;
            Context launcherContext = launcherHelper.context;
            if (launcherContext != null) {
                launcherHelper.resolver = launcherContext.getContentResolver();
                logDebug("LauncherStateHelper", "registerObserver");
                if (launcherHelper.layoutObserver == null) {
                    launcherHelper.layoutObserver = new LauncherLayoutObserver(launcherHelper, launcherHelper.getHandler());
                }
                if (launcherHelper.typeObserver == null) {
                    launcherHelper.typeObserver = new LauncherTypeObserver(launcherHelper, launcherHelper.getHandler());
                }
                if (launcherHelper.sizeObserver == null) {
                    launcherHelper.sizeObserver = new LauncherSizeObserver(launcherHelper, launcherHelper.getHandler());
                }
                try {
                    launcherHelper.context.getContentResolver()
                            .registerContentObserver(Settings.Global.getUriFor("current_desktop_layout"), false,
                                    launcherHelper.layoutObserver);
                    launcherHelper.context.getContentResolver()
                            .registerContentObserver(Settings.Global.getUriFor("current_desktop_type"), false,
                                    launcherHelper.typeObserver);
                    launcherHelper.context.getContentResolver()
                            .registerContentObserver(Settings.System.getUriFor("deform_icons_size_explore"), false,
                                    launcherHelper.sizeObserver);
                } catch (Exception e) {
                    logError("LauncherStateHelper", e.getMessage());
                }
            }
            // Current launcher values are read directly, with defaults 0, 0 and 1, so the helper
            // has a state before any observer fires; handleLauncherState and
            // sendUpdateLayoutMessage with zero delay then run on it.
            launcherHelper.launcherLayout = Settings.Global.getInt(launcherHelper.resolver, "current_desktop_layout", 0);
            launcherHelper.launcherType = Settings.Global.getInt(launcherHelper.resolver, "current_desktop_type", 0);
            launcherHelper.launcherSize = Settings.System.getInt(launcherHelper.resolver, "deform_icons_size_explore", 1);
            logDebug("LauncherStateHelper", "launcherLayout: " + launcherHelper.launcherLayout
                    + ",launcherType:" + launcherHelper.launcherType);
            launcherHelper.handleLauncherState();
            launcherHelper.sendUpdateLayoutMessage(0L);
        }
        // While BLUETOOTH_CONNECT is denied, the watch, TWS, pencil and Bluetooth helpers are
        // skipped entirely.
        if (service.isBluetoothConnectGranted) {

            VivoWatchHelper watchHelper = service.vivoWatchHelper;
            if (watchHelper != null) {
                logDebug("vivoWatchHelper", "onActive: ");
                BaseDeviceHelper.enabled = true;
                logDebug("vivoWatchHelper", "initConnectWatch: ");
                // Watch server setup needs the health package. At health version 3 or later, a
                // bound-watch count of 0 in global settings triggers syncDevices and skips server
                // and client setup; otherwise requestCount is reset, the server is created once
                // and it gets fresh listeners.
                if (AppUtil.isAppInstalled(watchHelper.context, "com.vivo.health")) {
                    logDebug("vivoWatchHelper", "getHealthDeviceVersion: " + watchHelper.getHealthDeviceVersion(watchHelper.context));
                    boolean noBoundWatch = false;
                    if (watchHelper.getHealthDeviceVersion(watchHelper.context) >= 3) {
                        int boundWatchCount = Settings.Global.getInt(watchHelper.context.getContentResolver(),
                                "com.vivo.health.watch.boundWatchDeviceCount", 0);
                        LogHelper.logDebug("boundWatchCount: ", boundWatchCount, "vivoWatchHelper");
                        if (boundWatchCount == 0) {
                            watchHelper.syncDevices();
                            noBoundWatch = true;
                        }
                    }
                    if (!noBoundWatch) {
                        watchHelper.requestCount = 0;
                        logDebug("vivoWatchHelper", "mVIPCServer: " + watchHelper.vipcServer);
                        if (watchHelper.vipcServer == null) {
                            WatchVipcServer vipcServer = new WatchVipcServer();
                            watchHelper.vipcServer = vipcServer;
                            try {
                                logDebug("vivoWatchHelper", "init isRegister: " + vipcServer.register());
                            } catch (Exception e) {
                                logErrorThrowable("vivoWatchHelper", "VIPCServer register failed. e->", e);
                            }
                        }
                        // The server listener and the client are replaced on every activation,
                        // even when the server already existed.
                        watchHelper.vipcServer.serverListener = new WatchServerListener(watchHelper);
                        watchHelper.vipcClient = new WatchVipcClient();
                        watchHelper.vipcClient.listener = new WatchClientListener(watchHelper);
                    }
                }
                // The time and time-zone receiver is registered whether or not the health package
                // is installed; resetTimer then sets up the timer that handleInactive and
                // onDestroy cancel.
                IntentFilter timeFilter = new IntentFilter();
                timeFilter.addAction("android.intent.action.TIME_SET");
                timeFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
                if (watchHelper.timeChangedReceiver == null) {
                    watchHelper.timeChangedReceiver = watchHelper.new TimeChangedReceiver();
                }
                BroadcastReceiverCompat.registerReceiverCompat(watchHelper.context, watchHelper.timeChangedReceiver, timeFilter);
                watchHelper.resetTimer();
                // register() is called again here even on an existing server; a false result is
                // only logged.
                Server server = watchHelper.vipcServer;
                if (server == null) {
                    logDebug("vivoWatchHelper", "mVIPCServer is null");
                } else if (!server.register()) {
                    logDebug("vivoWatchHelper", "mVIPCServer register failed");
                }
            }

            TwsHelper twsHelper = service.vivoTwsHelper;
            if (twsHelper != null) {
                BaseDeviceHelper.enabled = true;
                logDebug("VivoTwsHelper", "onActive: ");
                logDebug("VivoTwsHelper", "init: ");
                // The receiver follows adapter state changes, and the observer follows the secure
                // setting "tws_service_ready" including descendant URIs.
                if (twsHelper.receiver == null) {
                    twsHelper.receiver = twsHelper.new TwsBluetoothReceiver();
                }
                IntentFilter stateFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
                Context receiverContext = twsHelper.context;
                if (receiverContext != null) {
                    BroadcastReceiverCompat.registerReceiverCompat(receiverContext, twsHelper.receiver, stateFilter);
                }
                Context observerContext = twsHelper.context;
                if (observerContext != null) {
                    if (twsHelper.contentResolver == null) {
                        twsHelper.contentResolver = observerContext.getContentResolver();
                    }
                    if (twsHelper.contentObserver == null) {
                        twsHelper.contentObserver = new TwsContentObserver(twsHelper, new Handler(Looper.getMainLooper()));
                    }
                    twsHelper.contentResolver.registerContentObserver(Settings.Secure.getUriFor("tws_service_ready"), true,
                            twsHelper.contentObserver);
                }
                if (twsHelper.bluetoothAdapter.isEnabled()) {
                    // 查询系统是否支持 SPS2
                    boolean isSupportSps2 = false;
                    // The provider is queried with the TWS package name as selection; column 0
                    // holds a package name (null is treated as empty) and column 1 a support flag.
                    // Only rows for that package count, and the last such row wins. Example: rows
                    // (other, 1) then (the TWS package, 0) give false. A null client or any
                    // exception leaves false, and cursor and client are closed in finally.
                    Context queryContext = twsHelper.context;
                    Uri uri = Uri.parse("content://com.vivo.sps2.provider/plugin_module");
                    ContentProviderClient client = null;
                    Cursor cursor = null;
                    try {
                        if (queryContext != null) {
                            ContentResolver resolver = queryContext.getContentResolver();
                            if (resolver != null) {
                                client = resolver.acquireUnstableContentProviderClient(uri);
                            }
                        }
                        if (client == null) {
                            logError("StringUtils", "Failed to queryProvider");
                        } else {
                            try {
                                cursor = client.query(uri, null, "com.android.vivo.tws.vivotws", null, null);
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String resultPackage = cursor.getString(0);
                                        if (resultPackage == null) {
                                            resultPackage = "";
                                        }
                                        int support = cursor.getInt(1);
                                        if (TextUtils.equals("com.android.vivo.tws.vivotws", resultPackage)) {
                                            isSupportSps2 = support == 1;
                                        }
                                        logDebugDevicePower("StringUtils", "isSupportSPS2 resultPackage = "
                                                + resultPackage + ", isSupportSPS2 = " + isSupportSps2);
                                    }
                                }
                            } catch (Exception e) {
                                logError("StringUtils", "isSupportSPS2 error e = " + e.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        logError("StringUtils", "isSupportSPS2 e = " + e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (client != null) {
                            client.close();
                        }
                    }
                    // When support is reported, the service is bound only if it is ready and the
                    // earbuds are removed otherwise; without support it is bound at once. With the
                    // adapter off, the earbuds are removed.
                    if (isSupportSps2) {
                        if (DevicePowerUtils.isTwsServiceReady(twsHelper.context)) {
                            logDebug("VivoTwsHelper", "sys is support tws is ready bind service");
                            twsHelper.bindTwsService();
                        } else {
                            logDebug("VivoTwsHelper", "sys is support but tws not ready remove device");
                            twsHelper.removeEarBuds();
                        }
                    } else {
                        logDebug("VivoTwsHelper", "sys is not support normal bind service");
                        twsHelper.bindTwsService();
                    }
                } else {
                    twsHelper.removeEarBuds();
                }
                // Any previous worker thread is quit and a new one is started on each activation,
                // so after this block handler2 runs on a live looper.
                if (twsHelper.workerThread != null) {
                    twsHelper.workerThread.quit();
                }
                twsHelper.workerThread = new HandlerThread("vivo-tws");
                twsHelper.workerThread.start();
                twsHelper.handler2 = new Handler(twsHelper.workerThread.getLooper());
            }

            PencilHelper pencilHelper = service.baseDeviceHelper;
            if (pencilHelper != null) {
                BaseDeviceHelper.enabled = true;
                logDebug("BaseDeviceHelper", "init: ");
                // Pencil setup needs the pen-writing package; its receiver follows adapter state,
                // and the pen service is bound while the adapter is on and unbound otherwise.
                if (AppUtil.isAppInstalled(pencilHelper.context, "com.vivo.penwrite")) {
                    pencilHelper.penRepository = DeviceManager.getInstance();
                    if (pencilHelper.bluetoothReceiver == null) {
                        pencilHelper.bluetoothReceiver = pencilHelper.new PenBluetoothReceiver();
                    }
                    pencilHelper.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    IntentFilter pencilFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
                    Context pencilContext = pencilHelper.context;
                    if (pencilContext != null) {
                        BroadcastReceiverCompat.registerReceiverCompat(pencilContext, pencilHelper.bluetoothReceiver, pencilFilter);
                    }
                    if (pencilHelper.bluetoothAdapter.isEnabled()) {
                        pencilHelper.bindPenService();
                    } else {
                        pencilHelper.unbindPenService();
                    }
                }
            }
            BluetoothHelper btHelper = service.bluetoothHelper;
            if (btHelper != null) {
                btHelper.initBluetooth();
            }
        }


        LogHelper.logDebug(DevicePowerUtils.newStringBuilder("handleActive: is inner screen ->"), service.isInnerScreen, TAG);
        // The two branches are exclusive through isInnerScreen. Each first posts message 1, which
        // marks updates pending, then schedules its tick 800 ms later; the queue runs in order, so
        // the flag is set before the tick. Removing the old tick first keeps two ticks of the same
        // kind from running.
        if (widgetHandler != null && service.isInnerScreen) {
            logDebug(TAG, "handleActive: sendMessage MSG_PERIODIC_UPDATE");
            widgetHandler.removeMessages(6);
            widgetHandler.sendEmptyMessage(1);
            widgetHandler.sendEmptyMessageDelayed(6, 800L);
        }

        if (widgetHandler != null && !service.isInnerScreen) {
            logDebug(TAG, "handleActive: sendMessage MSG_OUT_SCREEN_UPDATE");
            widgetHandler.removeMessages(7);
            widgetHandler.sendEmptyMessage(1);
            widgetHandler.sendEmptyMessageDelayed(7, 800L);
        }
    }

    /**
     * First tries to save the device list as JSON, then disables widget redraws. With
     * isOnlyUpdateDialog true it stops there, leaving the helpers running and allowing dialog
     * pushes; otherwise it stops both ticks and tears each helper down, keeping the helper objects
     * so handleActive can start them again.
     */
    public static void handleInactive(DeviceBatteryMonitorService service, boolean isOnlyUpdateDialog) {
        // A failure while saving, including a serialization error, is logged and does not stop the
        // deactivation.
        try {
            Context context1 = service.context;
            List<Device> devices = DeviceManager.getInstance().getDevices();
            if(context1 != null && devices!= null){
                SharedPreferences sp = context1.getApplicationContext().getSharedPreferences(SP_NAME_DEVICE_LIST, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("deviceList", new Gson().toJson(devices));
                editor.apply();
            }
        } catch (Exception e) {
            logDebug(TAG, "onInactive: saveDeviceList failed");
        }
        service.isAllowUpdateWidget = false;
        if (isOnlyUpdateDialog) {
            service.isCanUpdateDialog = true;
        } else {
            service.isCanUpdateDialog = false;
            // Clearing the whole queue cancels both self-reposting ticks and any pending message
            // 1.
            if (widgetHandler != null) {
                widgetHandler.removeCallbacksAndMessages(null);
            }

            TwsHelper twsHelper = service.vivoTwsHelper;
            if (twsHelper != null) {
                BaseDeviceHelper.enabled = false;
                logDebug("VivoTwsHelper", "onInactive: ");
                twsHelper.unbindTwsService();
                ContentResolver resolver = twsHelper.contentResolver;
                if (resolver != null) {
                    resolver.unregisterContentObserver(twsHelper.contentObserver);
                    twsHelper.contentResolver = null;
                    twsHelper.contentObserver = null;
                }
                twsHelper.unregisterTwsReceiver();
                Handler workHandler = twsHelper.handler2;
                if (workHandler != null) {
                    workHandler.removeCallbacksAndMessages(null);
                }
                twsHelper.handler2 = null;
                HandlerThread workThread = twsHelper.workerThread;
                if (workThread != null && workThread.isAlive()) {
                    twsHelper.workerThread.quit();
                }
                twsHelper.workerThread = null;
            }
            PhoneBatteryHelper phoneHelper = service.phoneBatteryHelper;
            if (phoneHelper != null) {
                BaseDeviceHelper.enabled = false;
                logDebug("PhoneBatteryHelper", "onInactive");
                phoneHelper.release();
            }
            LauncherStateHelper launcherHelper = service.launcherStateHelper;
            if (launcherHelper != null) {
                BaseDeviceHelper.enabled = false;
                try {
                    launcherHelper.unregisterObservers();
                } catch (Exception e) {
                    logDebug("LauncherStateHelper", "unregisterObserver failed");
                }
            }
            // Both async calls are unsubscribed before the client is dropped. The server stays
            // registered and only loses its listener, unlike in onDestroy, where it is
            // unregistered.
            VivoWatchHelper watchHelper = service.vivoWatchHelper;
            if (watchHelper != null) {
                logDebug("vivoWatchHelper", "onInactive: ");
                BaseDeviceHelper.enabled = false;
                Timer timer = watchHelper.timer;
                if (timer != null) {
                    timer.cancel();
                    watchHelper.timer = null;
                    watchHelper.watchTask.cancel();
                    watchHelper.watchTask = null;
                }
                watchHelper.requestCount = 0;
                WatchVipcClient vipcClient = watchHelper.vipcClient;
                if (vipcClient != null) {
                    AsyncCall batteryCall = vipcClient.deviceDynamicCall;
                    if (batteryCall != null) {
                        batteryCall.unSubscribe();
                    }
                    AsyncCall connectionCall = watchHelper.vipcClient.deviceListCall;
                    if (connectionCall != null) {
                        connectionCall.unSubscribe();
                    }
                    watchHelper.vipcClient = null;
                }
                WatchVipcServer vipcServer = watchHelper.vipcServer;
                if (vipcServer != null) {
                    vipcServer.serverListener = null;
                }
            }
            BluetoothHelper btHelper = service.bluetoothHelper;
            if (btHelper != null) {
                BaseDeviceHelper.enabled = false;
                btHelper.unregisterReceiver();
                logDebug("BluetoothHelper", "onInactive: ");
                BluetoothHeadsetManager headsetManager = BluetoothHeadsetManager.getInstance(btHelper.context);
                BluetoothAdapter adapter = headsetManager.mBluetoothAdapter;
                if (adapter != null) {
                    adapter.closeProfileProxy(1, headsetManager.mHeadset);
                }
            }
            PencilHelper pencilHelper = service.baseDeviceHelper;
            if (pencilHelper != null) {
                BaseDeviceHelper.enabled = false;
                pencilHelper.unregisterPenReceiver();
                pencilHelper.unbindPenService();
            }
        }
    }


    /**
     * Runs on the main looper and holds the service weakly, so a queued message cannot keep a
     * destroyed service alive. Message 1 only marks updates pending; 6 and 7 are self-reposting
     * 800 ms ticks that act on those flags; 2 opens the detail dialog, 5 recolours the widget
     * titles and 4 adjusts the layout.
     */
    public static class WidgetHandler extends Handler {

        /**
         * Set by message 1 and read by the inner-screen tick, which clears it only while widget
         * updates are allowed.
         */
        public boolean widgetUpdatePending;
        /**
         * Set by message 1 and cleared at the end of every out-screen tick that runs past the
         * inner-screen check.
         */
        public boolean lockChangePending = false;
        public final WeakReference<DeviceBatteryMonitorService> serviceWeakReference;

        public WidgetHandler(Looper looper, DeviceBatteryMonitorService monitorService) {
            super(looper);
            serviceWeakReference = new WeakReference<>(monitorService);
        }


        @Override
        public void handleMessage(Message msg) {

            DeviceBatteryMonitorService monitorService = serviceWeakReference.get();
            if (monitorService == null) {
                return;
            }

            WidgetViewManager widgetManager = monitorService.widgetManager;
            DeviceManager deviceManager = monitorService.deviceManager;
            Context context = monitorService.context;
            // Any message is dropped once onDestroy has cleared context or when either manager is
            // missing.
            if (context == null || widgetManager == null || deviceManager == null) {
                return;
            }
            boolean isAllowUpdateWidget = monitorService.isAllowUpdateWidget;
            switch (msg.what) {
                case 1: // MSG_UPDATE_WIDGET_VIEW
                    logDebug(TAG, "handleMessage: MSG_UPDATE_WIDGET_VIEW");
                    widgetUpdatePending = true;
                    lockChangePending = true;
                    break;
                case 6: // MSG_PERIODIC_UPDATE
                    // Worked example: with isAllowUpdateWidget false and isCanUpdateDialog true,
                    // the widget is not redrawn, the flag stays set, and the dialog listener gets
                    // the list on every 800 ms tick until widget updates are allowed again.
                    if (widgetUpdatePending) {
                        boolean isCanUpdateDialog = monitorService.isCanUpdateDialog;
                        logDebug(TAG, "isAllowUpdateWidget: " + isAllowUpdateWidget + ",isCanUpdateDialog->" + isCanUpdateDialog);
                        if (isAllowUpdateWidget) {
                            // The last updateWidget argument is canReportToday's result for the
                            // exposure timestamp that ClickReceiver saves.
                            boolean hasReported = VCodeUtils.canReportToday(context, "component_exposure_time_stamp");
                            widgetManager.updateWidget(context, deviceManager.getDevices(), false,
                                    hasReported);

                        }

                        if (isCanUpdateDialog) {
                            DialogBinder dialogBinder = monitorService.dialogBinder;
                            DeviceChangeListener deviceChangeListener = monitorService.dialogChangeListener;
                            logDebug(TAG, "MSG_UPDATE_WIDGET_VIEW dialogBinder: " + dialogBinder + ", deviceChangeListener:" + deviceChangeListener);
                            // The listener is called only while a dialog binder exists; the cast
                            // means the registered listener must also implement WidgetListener.
                            if (dialogBinder != null && deviceChangeListener != null) {
                                logDebug(TAG, "MSG_UPDATE_WIDGET_VIEW deviceChangeListener.onDeviceChange: ");
                                List<Device> devices = deviceManager.getDevices();
                                ((WidgetListener) deviceChangeListener).onDeviceChanged(devices);
                            }
                        }
                    }
                    // The tick reposts itself on every run, so it keeps going until handleInactive
                    // or onDestroy clears the queue, or handleActive removes and reschedules it.
                    widgetHandler.removeMessages(6);
                    widgetHandler.sendEmptyMessageDelayed(6, 800L);
                    if (isAllowUpdateWidget) {
                        widgetUpdatePending = false;
                    }
                    break;
                case 2: // MSG_SHOW_ALL_DEVICE
                    logDebug(TAG, "MSG_SHOW_ALL_DEVICE: ");
                    monitorService = (DeviceBatteryMonitorService) context;
                    logDebug(TAG, "requestDialog: ");
                    Intent intent = new Intent();
                    // A service context needs NEW_TASK to start an activity, and CLEAR_TASK clears
                    // any existing task of the dialog before it starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setComponent(new ComponentName(monitorService.context,
                            DevicePowerDetailDialog.class));

                    ActivityOptions options;
                    // Zero enter and exit animations, and launch display 0 puts the dialog on the
                    // default display.
                    options = ActivityOptions.makeCustomAnimation(monitorService.context, 0, 0);
                    options.setLaunchDisplayId(0);
                    Bundle activityOptionsBundle = options.toBundle();
                    monitorService.context.startActivity(intent, activityOptionsBundle);
                    break;
                case 5:
                    Object data = msg.obj;
                    // msg.obj must be a Boolean; null is ignored, and any other type would throw
                    // on the cast.
                    if (data == null) {
                        return;
                    }
                    boolean isWhiteText = (boolean) data;
                    // Both widget layouts get the same bundle, delivered through
                    // "onTitleColorChange" on their root view, so the white and dark widgets
                    // switch title colour together.
                    RemoteViews whiteDeviceWidget = new RemoteViews(context.getPackageName(), R.layout.white_device_widget);
                    Bundle bundle2 = new Bundle();
                    bundle2.putBoolean("isWhiteText", isWhiteText);
                    logDebug("WidgetViewManager", "changeWhiteWidgetColor remoteViews.setBundle: " + bundle2);
                    whiteDeviceWidget.setBundle(R.id.cl_white_layout, "onTitleColorChange", bundle2);
                    logDebug("WidgetViewManager", "changeWhiteWidgetColor: whiteDeviceWidget->" + whiteDeviceWidget + ",context->" + context);
                    widgetManager.updateAppWidgetByName(context, new ComponentName(context, WhiteDevicePowerWidget.class), whiteDeviceWidget);


                    RemoteViews darkDeviceWidget = new RemoteViews(context.getPackageName(), R.layout.dark_device_widget);
                    Bundle bundle3 = new Bundle();
                    bundle3.putBoolean("isWhiteText", isWhiteText);
                    logDebug("WidgetViewManager", "changeDarkWidgetColor remoteViews.setBundle: " + bundle3);
                    darkDeviceWidget.setBundle(R.id.cl_dark_layout, "onTitleColorChange", bundle3);
                    logDebug("WidgetViewManager", "changeDarkWidgetColor: darkDeviceWidget->" + darkDeviceWidget + ",context->" + context);
                    widgetManager.updateAppWidgetByName(context, new ComponentName(context, DarkDevicePowerWidget.class), darkDeviceWidget);
                    break;
                case 7: // MSG_OUT_SCREEN_UPDATE
                    //大卡锁屏逻辑
                    logDebugDevicePower(TAG, "isLockChange ->" + lockChangePending + ", is inner screen ->" + monitorService.isInnerScreen);
                    // Returning here skips the repost, so a switch to the inner screen ends the
                    // out-screen tick until handleActive starts one again.
                    if (monitorService.isInnerScreen) {
                        return;
                    }
                    // Work happens only after message 1 has set lockChangePending; the lock-mode
                    // widget redraw and the big-card listener push are checked separately.
                    if (lockChangePending) {
                        boolean isLockScreenActive = monitorService.isOutScreenLockActive;
                        logDebugDevicePower(TAG, "isLockScreenActive->" + isLockScreenActive);
                        logDebug(TAG, "MSG_OUT_SCREEN_UPDATE onDeviceChange: " + deviceManager.getDevices());
                        if (isLockScreenActive) {
                            widgetManager.updateWidget(context, deviceManager.getDevices(), true, false);
                        }
                        boolean isBigCardActive = monitorService.isBigCardActive;
                        logDebugDevicePower(TAG, "isBigCardActive->" + isBigCardActive);
                        if (isBigCardActive) {
                            DeviceBatteryMonitorService.LockBinder lockBinder = monitorService.lockBinder;
                            DeviceChangeListener deviceChangeListener = monitorService.lockChangeListener;
                            logDebug(TAG, "MSG_OUT_SCREEN_UPDATE lockBinder: " + lockBinder + ", mLockDeviceChangeListener:" + deviceChangeListener);
                            if (lockBinder != null && deviceChangeListener != null) {
                                logDebug(TAG, "MSG_OUT_SCREEN_UPDATE deviceChangeListener.onDeviceChange: " + deviceManager.getDevices());
                                List<Device> devices = deviceManager.getDevices();
                                ((WidgetListener) deviceChangeListener).onDeviceChanged(devices);

                            }
                        }
                    }
                    widgetHandler.removeMessages(7);
                    widgetHandler.sendEmptyMessageDelayed(7, 800L);
                    // Unlike the inner-screen tick, the pending flag is cleared on every run here,
                    // whatever isAllowUpdateWidget holds.
                    lockChangePending = false;
                    break;
                case 4:
                    widgetManager.adjustLayout();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Receives the lifecycle messages sent through the Messenger and by LockBinder: 6 and 7 switch
     * the service active or inactive, 8 toggles widget updates, and 9 and 10 serve the out-screen
     * path. Like WidgetHandler, it holds the service weakly.
     */
    public static class ActiveHandler extends Handler {

        public final WeakReference<DeviceBatteryMonitorService> serviceWeakReference;

        public ActiveHandler(Looper looper, DeviceBatteryMonitorService monitorService) {
            super(looper);
            serviceWeakReference = new WeakReference<>(monitorService);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceBatteryMonitorService monitorService = serviceWeakReference.get();
            if (monitorService == null) {
                return;
            }
            int allowUpdate = 0;
            int isSupportImmediateActive = 0;
            boolean allowUpdateWidget;
            Bundle data;
            int isBindService = 0;
            logDebug(TAG, "active handleMessage: " + msg.what);
            switch (msg.what) {
                // arg1 of 1 marks a request that comes from a bind. An inactive service runs
                // handleActive; an active one ignores a request without the flag, and with the
                // flag it only posts message 1, falling through to a full handleActive if
                // widgetHandler is null.
                case 6: // MSG_ACTIVE
                    isBindService = msg.arg1 == 1 ? 1 : 0;
                    logDebug(TAG, "MSG_ACTIVE: isActive->" + monitorService.isActive
                            + ",isBindService->" + (isBindService == 1));
                    if (monitorService.isActive && isBindService != 1) {
                        return;
                    }
                    if (monitorService.isActive) {
                        if (widgetHandler != null) {
                            widgetHandler.sendEmptyMessage(1);
                            return;
                        }
                    }
                    DeviceBatteryMonitorService.handleActive(monitorService);
                    monitorService.isActive = true;
                    break;
                // arg1 of 1 keeps the helpers running and switches to dialog-only updates, as
                // handleInactive describes.
                case 7: // MSG_INACTIVE
                    LogHelper.logDebug(DevicePowerUtils.newStringBuilder("MSG_INACTIVE: isActive->"), monitorService.isActive, TAG);
                    if (!monitorService.isActive) {
                        return;
                    }
                    monitorService.isActive = false;
                    DeviceBatteryMonitorService.handleInactive(monitorService, msg.arg1 == 1 ? true : false);
                    break;
                // Bundle ints isAllowUpdate, isSupportImmediateActive and isBindService are read,
                // and missing keys read as 0; isBindService is only logged. A change applies only
                // when it differs from the current flag. Example: allowUpdate 1 while widgets are
                // disallowed sets the flag and, with immediate 1, restarts the inner-screen tick
                // now; allowUpdate 1 while already allowed does nothing, not even the immediate
                // tick.
                case 8: // MSG_ALLOW_UPDATE
                    data = msg.getData();
                    if (data == null) {
                        return;
                    }
                    allowUpdate = data.getInt("isAllowUpdate");
                    isSupportImmediateActive = data.getInt("isSupportImmediateActive");
                    isBindService = data.getInt("isBindService");
                    allowUpdateWidget = monitorService.isAllowUpdateWidget;
                    logDebug(TAG, "MSG_ALLOW_UPDATE: allowUpdate->" + (allowUpdate == 1) + ",supportImmediateActive->" + (isSupportImmediateActive == 1) + ",bindService->" + (isBindService == 1) + ",isAllowUpdateWidget:" + allowUpdateWidget);
                    if ((allowUpdate == 1 && !allowUpdateWidget) || (allowUpdate == 0 && allowUpdateWidget)) {
                        if (allowUpdate == 1) {
                            monitorService.isAllowUpdateWidget = true;
                        } else if (allowUpdate == 0) {
                            monitorService.isAllowUpdateWidget = false;
                        }
                        if (isSupportImmediateActive == 1) {
                            if (widgetHandler != null) {
                                widgetHandler.removeMessages(6);
                                widgetHandler.sendEmptyMessage(6);
                            }
                        }
                    }
                    break;
                // On the outer screen only, runs handleActive once until message 10 or LockBinder
                // clears isLockActive; isActive is left unchanged here.
                case 9: // MSG_OUT_SCREEN_ACTIVE
                    LogHelper.logDebug(DevicePowerUtils.newStringBuilder("MSG_OUT_SCREEN_ACTIVE: is inner screen->").append(monitorService.isInnerScreen)
                            .append(",is lock active:"), monitorService.isLockActive, TAG);
                    if (monitorService.isInnerScreen) {
                        return;
                    }
                    if (monitorService.isLockActive) {
                        return;
                    }
                    DeviceBatteryMonitorService.handleActive(monitorService);
                    monitorService.isLockActive = true;
                    break;
                case 10: // MSG_OUT_SCREEN_INACTIVE
                    LogHelper.logDebug(DevicePowerUtils.newStringBuilder("MSG_OUT_SCREEN_INACTIVE: is lock active->"), monitorService.isLockActive, TAG);
                    if (!monitorService.isLockActive) {
                        return;
                    }
                    // A full deactivation, not the dialog-only one, so the helpers are taken down.
                    DeviceBatteryMonitorService.handleInactive(monitorService, false);
                    monitorService.isLockActive = false;
                    // The helpers are down now, so the next MSG_ACTIVE has to start them again.
                    monitorService.isActive = false;
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Returned for the dialog bind action; the listener set here is stored on the service and read
     * by the inner-screen tick while isCanUpdateDialog is true.
     */
    public class DialogBinder extends Binder {
        public void setDialogBinderListener(DeviceChangeListener listener) {
            dialogChangeListener = listener;
        }

        public DeviceBatteryMonitorService getService() {
            return DeviceBatteryMonitorService.this;
        }
    }

    /**
     * Returned for the lock bind action; it reports display activity to the service and manages
     * fold listeners in FoldStatusManager.
     */
    public class LockBinder extends Binder {
        public DeviceBatteryMonitorService getService() {
            return DeviceBatteryMonitorService.this;
        }

        /**
         * displayId 1 updates isBigCardActive; any other id updates isOutScreenLockActive.
         * Examples: (1, false) while the service isActive resets isLockActive and sends nothing;
         * (other, false) while the big card is active only records the flag. Otherwise message 9
         * or 10 goes to mainHandler, unless onDestroy has cleared it.
         */
        public void notifyActiveOrInActive(int displayId, boolean isActive) {
            logDebug(TAG, "notifyActiveOrInActive type:" + displayId + ",isActive:" + isActive);
            if (displayId == 1) {
                isBigCardActive = isActive;
                // Resetting isLockActive lets the message 9 posted below run handleActive again.
                if (isActive) {
                    isLockActive = false;
                } else {
                    if (DeviceBatteryMonitorService.this.isActive) {
                        isLockActive = false;
                        logDebug(TAG, "return in big card to inner screen");
                        return;
                    }
                }
            } else {
                isOutScreenLockActive = isActive;
                if (isBigCardActive) {
                    if (!isActive) {
                        logDebug(TAG, "return in big card");
                        return;
                    }
                }
            }
            LogHelper.logDebug(DevicePowerUtils.newStringBuilder("notifyActiveOrInActive isOutScreenLockActive:").append(isOutScreenLockActive)
                    .append(",isBigCardActive:").append(isBigCardActive).append(",mainHandler:"),
                    mainHandler == null ? false : true, TAG);
            if (mainHandler == null) {
                return;
            }
            mainHandler.sendEmptyMessage(isActive ? 9 : 10);
        }

        /**
         * A null listener is rejected with a warning, and duplicates are skipped under
         * FoldStatusManager.LOCK, which onFoldStatusChanged also holds while notifying.
         */
        public void registerServiceBindListener(FoldStatusManager.FoldStatusListener listener) {
            FoldStatusManager foldStatusManager = FoldStatusManager.getInstance();
            if (listener == null) {
                logWarnDevicePower("ServiceBindManager", "registerServiceBindListener listener is null");
            } else {
                synchronized (FoldStatusManager.LOCK) {
                    if (!foldStatusManager.foldListeners.contains(listener)) {
                        foldStatusManager.foldListeners.add(listener);
                    }
                }
            }
        }

        /**
         * Removing a listener that is not registered leaves the list unchanged.
         */
        public void unregisterServiceBindListener(FoldStatusManager.FoldStatusListener listener) {
            FoldStatusManager foldStatusManager = FoldStatusManager.getInstance();
            synchronized (FoldStatusManager.LOCK) {
                if (foldStatusManager.foldListeners.contains(listener)) {
                    foldStatusManager.foldListeners.remove(listener);
                }
            }
        }
    }

    /**
     * Callback through which the ticks push the current device list to a bound dialog or
     * lock-screen card.
     */
    public interface DeviceChangeListener {
        void onDeviceChanged(List<Device> devices);
    }

    public class ClickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            logDebug(TAG, "onReceive: intent->" + intent.getAction());

            if ("com.vivo.devicepower.click".equals(intent.getAction())) {
                LogHelper.logDebug(DevicePowerUtils.newStringBuilder("DEVICE_POWER_WIDGET_CLICK mIsActive: "), isActive, TAG);
                // A click activates the service if needed, then allows both dialog pushes and
                // widget redraws and marks an update pending, so the next tick delivers it.
                if (!isActive) {
                    handleActive(DeviceBatteryMonitorService.this);
                    isActive = true;
                }
                isCanUpdateDialog = true;
                // 用户手动触发，允许刷新小部件
                isAllowUpdateWidget = true;
                if (widgetHandler != null) {
                    widgetHandler.sendEmptyMessage(1);
                }
            } else if ("com.vivo.devicepower.vcode_cross_process_action".equals(intent.getAction())) {
                // Extras carry an event id and a Bundle with a serialized HashMap under
                // "vcode_cross_process_map"; a missing bundle or a wrong map type throws inside
                // this try and is only logged.
                try {
                    String eventId = intent.getStringExtra("vcode_cross_process_eventid");
                    Bundle uploadData = intent.getParcelableExtra("vcode_cross_process_bundle");
                    @SuppressWarnings(value={"unchecked"})
                    HashMap<String, String> map = (HashMap<String, String>) uploadData.getSerializable("vcode_cross_process_map");
                    VCodeUtils.uploadVCodeEvent(eventId, map);

                    // The event is uploaded before this check, so the one-second limit only
                    // applies to the saved timestamp. Example: two events 400 ms apart save only
                    // the first. elapsedRealtime measures the gap because wall-clock changes do
                    // not affect it, while the saved value is wall-clock time.
                    if (TextUtils.equals(eventId, "A800|10001")) {
                        long currentTime = SystemClock.elapsedRealtime();
                        logDebug(TAG, "sp save time startTime - lastTime: " + (currentTime - lastExposureTime));
                        if (currentTime - lastExposureTime < 1000) {
                            return;
                        }
                        DeviceStorage.saveDeviceTime(context, "component_exposure_time_stamp", System.currentTimeMillis());
                        lastExposureTime = SystemClock.elapsedRealtime();
                    }
                } catch (Exception e) {
                    logDebug(TAG, "upload vcode event has exception:" + e.getMessage());
                }
            }
        }
    }
}

/*
 * Shows a transparent, full-screen, title-less activity for the Bluetooth connect permission and
 * records what the user chose. In onCreate it binds to DeviceBatteryMonitorService, posts an
 * ActionRunnable after 200 ms and uploads a show event. onRequestPermissionsResult reads the
 * result, broadcasts to the listed packages, stores whether asking is still allowed, and schedules
 * finish through handler message 1. The bound binder, serviceBound and the handler are shared by
 * these callbacks, and onDestroy cancels pending handler work and unbinds.
 */
package com.vivo.devicepower.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.LogHelper;

import report.VCodeUtils;

import com.vivo.devicepower.R;
import com.vivo.devicepower.service.DeviceBatteryMonitorService;

import app.device.DevicePowerUtils;
import app.device.DeviceStorage;

import java.util.HashMap;

import navigation.ConfigBase;

import app.tasks.ActionRunnable;

public class RequestPermissionLikeDialog extends Activity {
    private static final String TAG = "RequestPermissionLikeDialog";
    /**
     * Each of these packages gets the "com.widget.permission_result" broadcast once the rationale
     * check after a result comes back false.
     */
    public static final String[] devicePackages = {"com.vivo.devicepower", "com.evmerel.launcher2", "com.vivo.hiboard" };
    public static final String[] bluetoothPermissions =
            new String[] { "android.permission.BLUETOOTH_CONNECT"};
    public Dialog dialog;
    /**
     * Runs the delayed ActionRunnable, and finishes the activity on message 1; it is set to null
     * in onDestroy, so later posts are skipped by the null checks.
     */
    public Handler handler;
    /**
     * Set from the bindService result and from the connection callbacks; onDestroy unbinds only
     * while this is true.
     */
    public boolean serviceBound;
    public DeviceBatteryMonitorService.DialogBinder
            batteryService;
    /**
     * Rationale state taken in onCreate, before the request; onRequestPermissionsResult compares
     * it with the state after the user answers.
     */
    public boolean shouldShowRationale;
    public String screenType;
    public String popupType;
    public HashMap<String, String> eventParams = new HashMap();

    public RequestPermissionLikeDialog() {
        this.serviceBound = false;
        this.handler =
                new Handler(Looper.getMainLooper()) {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 1) {
                            RequestPermissionLikeDialog.this.finish();
                        }
                    }
                };
    }

    /**
     * Fills the shared map with the screen, popup and button values, uploads event A800|10006,
     * then clears the map so these keys do not carry into the next event.
     */
    public final void reportButtonClick(String buttonType) {
        eventParams.clear();
        eventParams.put("screen_type", screenType);
        eventParams.put("popup_type", popupType);
        eventParams.put("button", buttonType);
        VCodeUtils.uploadVCodeEvent("A800|10006", eventParams);
        eventParams.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the Intent that started this activity and extract the string
        Intent intent = getIntent();
        if (intent != null) {
            try {
                screenType = intent.getStringExtra("screen_type");
            } catch (Exception e) {
                LogHelper.logError(e, DevicePowerUtils.newStringBuilder("get intent has exception:"), TAG);
            }
        }

        // For screen type "1", a non-default system font scale is reset to 1.0 on this activity's
        // resources, so the layout is not enlarged by the user's font size.
        if (TextUtils.equals(screenType, "1") && getApplicationContext().getResources().getConfiguration().fontScale != 1.0f) {
            DisplayMetrics metrix = getResources().getDisplayMetrics();
            Resources res = getResources();
            Configuration config = new Configuration();
            if (getApplicationContext().getResources().getConfiguration().fontScale !=  1.0f) {
                config.fontScale = 1.0f;
            }
            res.updateConfiguration(config, metrix);
        }

        // Must run before setContentView, which comes later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // No dimming behind the window, and transparent system bars drawn by the window, so the
        // screen beneath stays visible around the layout.
        winParams.dimAmount = 0.0f;
        winParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        int color = getResources().getColor(android.R.color.transparent, getTheme());
        window.setNavigationBarColor(color);
        window.setStatusBarColor(color);
        // Lays content out behind the status and navigation bars and hides the navigation bar in
        // immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent,
                getTheme()));
        setContentView(R.layout.widget_dialog_permission);
        DevicePowerUtils.logDebug(TAG, "connectWidgetLauncherService mIsBind->" + serviceBound);
        // Explicit class, package and action, so the bind reaches only that service in this
        // package.
        Intent newIntent = new Intent();
        newIntent.setClassName("com.vivo.devicepower",
                "com.vivo.devicepower.service.DeviceBatteryMonitorService");
        newIntent.setPackage("com.vivo.devicepower");
        newIntent.setAction("com.vivo.devicepower.dialog_bind_service");

        // If bindService throws, serviceBound stays false and onDestroy will not try to unbind.
        try {
            serviceBound = bindService(newIntent, this.serviceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogHelper.logError("connectWidgetLauncherService, e = ", e, TAG);
            serviceBound = false;
        }

        DevicePowerUtils.logDebug(TAG, "connectWidgetLauncherService, isBind = " + serviceBound);
        // Stored flag written by onRequestPermissionsResult on an earlier denial; it is passed to
        // the delayed runnable and used for the popup type.
        boolean isLastAllowRequest = DeviceStorage.isAllowRequestPermission(this);
        int configLevel = ConfigBase.defaultValue;
        shouldShowRationale = shouldShowRequestPermissionRationale("android.permission.BLUETOOTH_CONNECT");
        LogHelper.logDebug(DevicePowerUtils.newStringBuilder("onCreate: isLastAllowRequest:"), shouldShowRationale, TAG);
        if (handler != null) {
            // Delayed 200 ms; if the activity is destroyed first, removeCallbacksAndMessages in
            // onDestroy drops it.
            handler.postDelayed(new ActionRunnable(this, isLastAllowRequest, 0), 200);
        }

        DevicePowerUtils.logDebug(TAG,"onCreate...");
        // "1" when asking is allowed and no rationale is due, "2" when allowed with a rationale,
        // and "3" whenever the stored flag is false, e.g. flag true and rationale false gives "1".
        popupType = "3";
        if (isLastAllowRequest && !shouldShowRationale) {
            popupType = "1";
        } else if (isLastAllowRequest && shouldShowRationale) {
            popupType = "2";
        }
        eventParams.clear();
        eventParams.put("screen_type", screenType);
        eventParams.put("popup_type", popupType);
        // Show event A800|10005, sent with the same screen and popup values that button events use
        // later.
        VCodeUtils.uploadVCodeEvent("A800|10005", eventParams);
        eventParams.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages and runnables are removed so neither the finish message nor
        // ActionRunnable runs after destruction.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        LogHelper.logDebug(DevicePowerUtils.newStringBuilder("unbindWidgetLauncherService: mIsBind:"), serviceBound, TAG);
        // Unbinding also clears the service's dialogChangeListener and drops the binder; a thrown
        // error is only logged.
        if (serviceBound) {
            try {
                unbindService(this.serviceConnection);
                serviceBound = false;
                DevicePowerUtils.logDebug(TAG,"unbindWidgetLauncherService: mIsBind:" + serviceBound);
                if (batteryService != null) {
                    batteryService.getService().dialogChangeListener = null;
                    batteryService = null;
                }
            } catch (Exception e) {
                LogHelper.logError("unbindWidgetLauncherService: e->", e, TAG);
            }
        }
    }

    @Override
    public void onPause() {
        DevicePowerUtils.logDebug(TAG,"onPause");
        super.onPause();
    }

    public final ServiceConnection serviceConnection =
            new ServiceConnection() {
                // If the binder is not a DialogBinder, the cast throws, the error is logged and
                // batteryService keeps its prior value; otherwise isCanUpdateDialog is turned off
                // on the service.
                public void onServiceConnected(ComponentName cn, IBinder service) {
                    serviceBound = true;
                    DevicePowerUtils.logDebug(TAG,"onServiceConnected service: " + service);
                    try {
                        batteryService = (DeviceBatteryMonitorService.DialogBinder) service;
                        batteryService.getService().isCanUpdateDialog = false;
                    } catch (Exception e) {
                        LogHelper.logError("onServiceConnected: e->", e, TAG);
                    }
                }

                // Clears the same listener and binder references as onDestroy, so a later
                // onDestroy does not call unbindService.
                public void onServiceDisconnected(ComponentName name) {
                    DevicePowerUtils.logDebug(TAG,"onServiceDisconnected: ");
                    serviceBound = false;
                    if (batteryService != null) {
                        batteryService.getService().dialogChangeListener = null;
                        batteryService = null;
                    }
                }

                public void onBindingDied(ComponentName name) {
                    DevicePowerUtils.logDebug(TAG,"onBindingDied: Component->" + name);
                }
            };

    /**
     * Logs and uploads event A800|10007 with this activity's tag, records an FFPM event, finishes,
     * and returns true.
     */
    public boolean onTransparentWindowException(Bundle data) {
        DevicePowerUtils.logError(TAG, "TransparentActivity dispatchTransparentWindowException");
        eventParams.clear();
        eventParams.put("activity", TAG);
        VCodeUtils.uploadVCodeEvent("A800|10007", eventParams);
        DevicePowerUtils.createFfpmEvent("10126_2", 3, 1, TAG).record();
        eventParams.clear();
        finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The platform delivers an empty array when the request is interrupted; nothing is stored
        // or reported then, and the activity is not finished here.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        // Only the first entry is read, since one permission is asked for.
        int grantResult = grantResults[0];
        LogHelper.logDebug("onRequestPermissionsResult: grantResults->", grantResult, TAG);
        int configLevel = ConfigBase.defaultValue;
        boolean should = shouldShowRequestPermissionRationale("android.permission.BLUETOOTH_CONNECT");
        DevicePowerUtils.logDebug(TAG, "onRequestPermissionsResult: should:" + should);
        // A false rationale after answering covers both a grant and a denial the system will no
        // longer prompt for; either way every listed package is told.
        if (!should) {
            for (String packageName : devicePackages) {
                Intent intent = new Intent("com.widget.permission_result");
                intent.setPackage(packageName);
                sendBroadcast(intent);
            }
        }

        // -1 and 0 are the platform's denied and granted values; any other value sends no button
        // event.
        if (grantResult == -1) {
            reportButtonClick("0");
            // no permission
            if (!shouldShowRequestPermissionRationale("android.permission.BLUETOOTH_CONNECT")
                    && shouldShowRationale) {
                DeviceStorage.setAllowRequestPermission(this, false);
                Settings.Global.putInt(
                        getContentResolver(), "widget_request_permission", 0);
            } else {
                DeviceStorage.setAllowRequestPermission(this, true);
                Settings.Global.putInt(
                        getContentResolver(), "widget_request_permission", 1);
            }
        } else if (grantResult == 0) {
            reportButtonClick("1");
        }

        if (handler != null) {
            // Finishes 300 ms later through message 1, and only if onDestroy has not yet cleared
            // the handler.
            handler.sendEmptyMessageDelayed(1, 300l);
        }
    }
}

/*
 * Lock-screen widget provider for the 2*1 size, with the same flow as the 1*1 provider. Exposure
 * values in incoming broadcasts become active or inactive broadcasts scoped to one package, and
 * the first update on an instance initializes the views through WidgetViewManager. The other
 * callbacks call the base class and log.
 */
package com.vivo.devicepower.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import app.device.DevicePowerUtils;

import devices.WidgetViewManager;

/**
 * 锁屏桌面 2*1
 */
public class LockScreenWidgetProvider2 extends AppWidgetProvider {
    /**
     * Null until onUpdate stores the singleton; once it is non-null, view initialization is
     * skipped.
     */
    public WidgetViewManager widgetViewManager;
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        super.onDeleted(context, appWidgetIds);
        DevicePowerUtils.logDebugDevicePower("LockScreenWidgetProvider2", "onDeleted :");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        DevicePowerUtils.logDebugDevicePower("LockScreenWidgetProvider2", "onDisabled :");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        DevicePowerUtils.logDebugDevicePower("LockScreenWidgetProvider2", "onEnabled :");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Both guards return early, so an intent that lacks an action or extras never reaches the
        // exposure switch.
        if (intent.getAction() == null) {
            DevicePowerUtils.logDebugDevicePower("LockScreenWidgetProvider2",
                    "2*1 onReceive : Action == null ");
            return;
        }

        if (intent.getExtras() == null) {
            DevicePowerUtils.logDebugDevicePower("LockScreenWidgetProvider2",
                    "2*1 onReceive : intent.getExtras() == null ");
            return;
        }
        // The default of -1 covers a missing key; any value other than 0 or 1 falls through the
        // switch without sending anything.
        int exposure = intent.getExtras().getInt("exposure", -1);
        String logStr = "2*1 onReceive : \n" + "Action -> " + intent.getAction() +
                "\n" +
                "Extras -> " + exposure;
        DevicePowerUtils.logDebugDevicePower("LockScreenWidgetProvider2", logStr);
        switch (exposure) {
            case 0:
                // 0 maps to the active action, delivered only within the com.vivo.devicepower
                // package.
                context.sendBroadcast(new Intent("com.widget.lock.active")
                        .setPackage("com.vivo.devicepower"));                break;
            case 1:
                // 1 maps to the inactive action, with the same package restriction.
                context.sendBroadcast(new Intent("com.widget.lock.inactive")
                        .setPackage("com.vivo.devicepower"));
                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Only the first update on this instance passes the ids to initWidgetView.
        if (widgetViewManager == null) {
            DevicePowerUtils.logDebugDevicePower("LockScreenWidgetProvider2",
                    "2*1 onUpdate : mWidgetViewManager == null");
            widgetViewManager = WidgetViewManager.getInstance();
            widgetViewManager.initWidgetView(context,
                    this.getClass().getName(), appWidgetIds);
        }

    }
}

/*
 * White-style battery widget provider with the same flow as the dark one. The color-change
 * broadcast becomes a boolean queued as message 5 on the handler exposed by
 * DeviceBatteryMonitorService. Updates hand the ids to the WidgetViewManager singleton, and
 * disabling schedules a ProviderLivenessChecker. It also logs the widget ids on delete and update.
 */
package com.vivo.devicepower.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.devicepower.service.DeviceBatteryMonitorService;

import java.util.Arrays;

import app.device.DevicePowerUtils;

import devices.WidgetViewManager;

import widget.ProviderLivenessChecker;

public class WhiteDevicePowerWidget extends AppWidgetProvider {

    /**
     * Reflects the service's handler as of the last broadcast that had an action, and may be null.
     */
    public static Handler colorHandler;

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

        String TAG = "WhiteDevicePowerWidget";
        DevicePowerUtils.logDebug(TAG, "onDeleted: appWidgetIds:" + Arrays.toString(appWidgetIds));
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        String TAG = "WhiteDevicePowerWidget";
        DevicePowerUtils.logDebug(TAG, "onDisabled: ");
        super.onDisabled(context);
        DevicePowerUtils.logDebug(TAG, "onDestroy: ");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacksAndMessages(null);
        // The checker runs on the main thread after 2000 ms with this provider, the context and 1;
        // the dark provider passes 0.
        handler.postDelayed(new ProviderLivenessChecker(this, context, 1), 2000L);
    }

    @Override
    public void onEnabled(Context context) {
        String TAG = "WhiteDevicePowerWidget";
        DevicePowerUtils.logDebug(TAG, "onEnabled:");
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base call dispatches the standard widget actions; only the color-change action is
        // handled below.
        super.onReceive(context, intent);
        if (intent.getAction() == null) {
            return;
        }
        DevicePowerUtils.logDebug("WhiteDevicePowerWidget", "WidgetColorChangeReceiver: intent->" + intent.getAction());
        colorHandler = DeviceBatteryMonitorService.widgetHandler;
        // With no handler from the service the color cannot be delivered, so handling stops here.
        if (colorHandler == null) {
            return;
        }
        if ("com.widget.color.changed".equals(intent.getAction())) {
            try {
                String colorToFullScreen = intent.getStringExtra("color_whole");
                DevicePowerUtils.logDebug("WhiteDevicePowerWidget", "WidgetColorChangeReceiver: colorToFullScreen->" + colorToFullScreen);
                // Anything other than an explicit "black" counts as white
                boolean isFullScreenWhite = !(!"white".equals(colorToFullScreen) && "black".equals(colorToFullScreen));
                // A pending message 5 is removed so only the newest color stays queued; for
                // example "white", null or an unrecognised value all send true.
                if (colorHandler.hasMessages(5)) {
                    colorHandler.removeMessages(5);
                }
                Message message = Message.obtain();
                message.what = 5;
                message.obj = isFullScreenWhite;
                colorHandler.sendMessage(message);
            } catch (Exception e) {
                // Any failure while reading the extra or sending the message is only logged.
                DevicePowerUtils.logError("WhiteDevicePowerWidget", "get color_whole failed");
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        String TAG = "WhiteDevicePowerWidget";
        DevicePowerUtils.logDebug(TAG, "onUpdate: appWidgetIds:" + Arrays.toString(appWidgetIds));
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        WidgetViewManager.getInstance().initWidgetView(context, this.getClass().getName(), appWidgetIds);
        // adjustLayout follows initWidgetView, which has just received this class name and the
        // ids.
        WidgetViewManager.getInstance().adjustLayout();
    }
}

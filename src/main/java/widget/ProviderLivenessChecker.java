/*
 * A task that checks whether any app widget from this package is still placed on a host and ends
 * the process if none is. widgetType 0 takes the dark widget branch and any other value takes the
 * white one. The two branches do the same steps and differ only in the cast and the log tag. The
 * widget passed in must match the type, because run casts it before doing anything else.
 */
package widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Process;

import app.device.DevicePowerUtils;

import com.vivo.devicepower.widget.DarkDevicePowerWidget;
import com.vivo.devicepower.widget.WhiteDevicePowerWidget;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class ProviderLivenessChecker implements Runnable {
    /**
     * 0 selects the DarkDevicePowerWidget branch; any other value selects the
     * WhiteDevicePowerWidget branch.
     */
    public final int widgetType;
    /**
     * Stored as Object and cast in run according to widgetType.
     */
    public final Object widget;
    public final Context context;

    public ProviderLivenessChecker(AppWidgetProvider provider, Context context, int widgetType) {
        this.widgetType = widgetType;
        this.widget = provider;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.widgetType) {
            case 0: {
                DarkDevicePowerWidget darkDevicePowerWidget = (DarkDevicePowerWidget) this.widget;
                Context context = this.context;
                Handler handler = DarkDevicePowerWidget.colorHandler;
                // Throws NullPointerException when no widget was given, before any lookup.
                Objects.requireNonNull(darkDevicePowerWidget);
                boolean isAnyProvider = false;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                List<AppWidgetProviderInfo> appWidgetProviderInfos = appWidgetManager.getInstalledProvidersForPackage(context.getPackageName(), null);
                // A null or empty provider list leaves isAnyProvider false, which ends the process
                // below.
                if (appWidgetProviderInfos != null && appWidgetProviderInfos.size() > 0) {
                    DevicePowerUtils.logDebug("DarkDevicePowerWidget", "appWidgetProviderInfos.size()->" + appWidgetProviderInfos.size());
                    int[] appWidgetIdsTemp = null;
                    Iterator<AppWidgetProviderInfo> iterator = appWidgetProviderInfos.iterator();
                    while (iterator.hasNext()) {
                        AppWidgetProviderInfo appWidgetProviderInfo = iterator.next();
                        if (appWidgetProviderInfo == null) continue;
                        ComponentName componentName = appWidgetProviderInfo.provider;
                        if (componentName == null) continue;
                        // The variable keeps the result of the last provider queried. The loop
                        // stops at the first provider that has placed widget ids.
                        appWidgetIdsTemp = appWidgetManager.getAppWidgetIds(componentName);
                        if (appWidgetIdsTemp != null && appWidgetIdsTemp.length > 0) {
                            DevicePowerUtils.logDebug("DarkDevicePowerWidget", "appWidgetIdsTemp.length->" + appWidgetIdsTemp.length);
                            break;
                        }
                    }
                    // True only if the loop stopped early. For providers A with 0 ids and B with
                    // 2, it stops at B and gives true. If all have 0 ids, the last empty array
                    // gives false.
                    isAnyProvider = appWidgetIdsTemp != null && appWidgetIdsTemp.length > 0;
                    DevicePowerUtils.logDebug("DarkDevicePowerWidget", "isAnyProviderALive... = " + isAnyProvider);
                } else {
                    DevicePowerUtils.logDebug("DarkDevicePowerWidget", "isAnyProviderALive... no appWidgetProviderInfo");
                }
                DevicePowerUtils.logDebugDevicePower("DarkDevicePowerWidget", "onDestroy isAnyProvider = " + isAnyProvider);
                // No widget of this package is placed any more, so the process ends.
                if (!isAnyProvider) {
                    Process.killProcess(Process.myPid());
                    return;
                }
                return;
            }
            // Mirrors the dark branch step for step for every widgetType other than 0.
            default: {
                WhiteDevicePowerWidget whiteDevicePowerWidget = (WhiteDevicePowerWidget) this.widget;
                Context context = this.context;
                Handler handler = WhiteDevicePowerWidget.colorHandler;
                Objects.requireNonNull(whiteDevicePowerWidget);
                boolean isAnyProvider = false;
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                List<AppWidgetProviderInfo> appWidgetProviderInfos = appWidgetManager.getInstalledProvidersForPackage(context.getPackageName(), null);
                if (appWidgetProviderInfos != null && appWidgetProviderInfos.size() > 0) {
                    DevicePowerUtils.logDebug("WhiteDevicePowerWidget", "appWidgetProviderInfos.size()->" + appWidgetProviderInfos.size());
                    int[] appWidgetIdsTemp = null;
                    Iterator<AppWidgetProviderInfo> iterator = appWidgetProviderInfos.iterator();
                    while (iterator.hasNext()) {
                        AppWidgetProviderInfo appWidgetProviderInfo = iterator.next();
                        if (appWidgetProviderInfo == null) continue;
                        ComponentName componentName = appWidgetProviderInfo.provider;
                        if (componentName == null) continue;
                        // As above, the loop stops at the first provider with placed ids, so the
                        // test after it sees only that array or the last one queried.
                        appWidgetIdsTemp = appWidgetManager.getAppWidgetIds(componentName);
                        if (appWidgetIdsTemp != null && appWidgetIdsTemp.length > 0) {
                            DevicePowerUtils.logDebug("WhiteDevicePowerWidget", "appWidgetIdsTemp.length->" + appWidgetIdsTemp.length);
                            break;
                        }
                    }
                    isAnyProvider = appWidgetIdsTemp != null && appWidgetIdsTemp.length > 0;
                    DevicePowerUtils.logDebug("WhiteDevicePowerWidget", "isAnyProviderALive... = " + isAnyProvider);
                } else {
                    DevicePowerUtils.logDebug("WhiteDevicePowerWidget", "isAnyProviderALive... no appWidgetProviderInfo");
                }
                DevicePowerUtils.logDebugDevicePower("WhiteDevicePowerWidget", "onDestroy isAnyProvider = " + isAnyProvider);
                // No widget of this package is placed any more, so the process ends.
                if (!isAnyProvider) {
                    Process.killProcess(Process.myPid());
                    return;
                }
            }
        }
    }
}

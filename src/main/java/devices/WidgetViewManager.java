/*
 * Keeps the app's home-screen and lock-screen widgets showing device power levels, as a single
 * shared instance. Device lists come in through initWidgetView (one widget class at a time, by
 * class name) or updateWidget (all widgets of one kind). Home widgets get the list in a Bundle
 * delivered to their layout. Lock-screen widgets get a bitmap drawn from an off-screen view, which
 * is created lazily and cached together with the last bitmap. Pushes go either to given widget ids
 * or to every id registered for a provider component.
 */
package devices;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import app.device.BluetoothUtils;
import app.device.DevicePowerUtils;
import app.device.DeviceStorage;
import app.device.DeviceUtil;
import app.device.DeviceUtils;

import com.vivo.devicepower.R;
import com.vivo.devicepower.activity.LockScreenWidgetActivity;
import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.model.LauncherState;
import com.vivo.devicepower.ui.LockScreenWidget_1_1;
import com.vivo.devicepower.ui.LockScreenWidget_2_1;
import com.vivo.devicepower.widget.DarkDevicePowerWidget;
import com.vivo.devicepower.widget.LockScreenWidgetProvider;
import com.vivo.devicepower.widget.LockScreenWidgetProvider2;
import com.vivo.devicepower.widget.WhiteDevicePowerWidget;

import report.VCodeUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class WidgetViewManager {
    private static final String TAG = "WidgetViewManager";
    /**
     * Last bitmap drawn for the 1x1 lock-screen widget; updateLockScreenImage recycles it before
     * storing a new one, so it must not be reused elsewhere after a later update.
     */
    public Bitmap mBitmap1x1;
    public Bitmap mBitmap2x1;
    /**
     * Off-screen view used only to render the 1x1 bitmap; created on first need by
     * createLockScreenWidget and reused afterwards, so its device list carries over between
     * updates.
     */
    public LockScreenWidget_1_1 mLockScreenWidget1x1;
    public LockScreenWidget_2_1 mLockScreenWidget2x1;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile WidgetViewManager sInstance;
    /**
     * Working device list for the home widgets and updateWidget, filled through
     * DeviceUtil.mergeDeviceList rather than replaced.
     */
    public ArrayList<Device> mDeviceList = new ArrayList<>();

    /**
     * Lazy singleton: the unlocked null check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads from each creating one.
     */
    public static WidgetViewManager getInstance() {
        if (sInstance == null) {
            synchronized (WidgetViewManager.class) {
                if (sInstance == null) {
                    sInstance = new WidgetViewManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only logs the launcher state and scale factor; no layout is changed here.
     */
    public void adjustLayout() {
        StringBuilder sb = new StringBuilder();
        sb.append("adjustLauncherWidgetLayout: launcherState->");
        sb.append(LauncherState.getLauncherState());
        DevicePowerUtils.logDebug(TAG, sb.toString());
        DevicePowerUtils.logDebug(TAG, "adjustLauncherWidgetLayout: scaleRatio->" + LauncherState.getNowScaleFactor());
    }

    /**
     * Indexes the list by device type, keeping the first device when two share a type, and lets
     * DeviceUtil.selectDeviceToShow pick the device from the list and that map.
     */
    public final Device selectDevice(List<Device> list) {
        Map collect = list.stream().collect(Collectors.toMap(Device::getType, device -> device, (first, second) -> first));
        Device device50 = (Device) collect.getOrDefault(50, null);
        Device device51 = (Device) collect.getOrDefault(51, null);
        // The result of these checks is not used
        if (device50 != null && device51 != null && Math.abs(device50.getPower() - device51.getPower()) > 10
                && device50.getPower() == 0) {
            device51.getPower();
        }
        Device device60 = (Device) collect.getOrDefault(60, null);
        Device device61 = (Device) collect.getOrDefault(61, null);
        if (device60 != null && device61 != null && Math.abs(device60.getPower() - device61.getPower()) > 10
                && device60.getPower() == 0) {
            device61.getPower();
        }
        return DeviceUtil.selectDeviceToShow(list, collect);
    }

    /**
     * Creates the view for "1*1" or "2*1" only when it does not exist yet; any other string leaves
     * both fields untouched.
     */
    public final void createLockScreenWidget(String str, Context context) {
        if (TextUtils.equals(str, "1*1")) {
            if (this.mLockScreenWidget1x1 == null) {
                this.mLockScreenWidget1x1 = new LockScreenWidget_1_1(context, null);
            }
        } else if (TextUtils.equals(str, "2*1") && this.mLockScreenWidget2x1 == null) {
            this.mLockScreenWidget2x1 = new LockScreenWidget_2_1(context, null);
        }
    }

    /**
     * Routes by provider class name, with isInit true so updateAppWidgets targets the given ids.
     * Home widgets use the merged in-memory list; lock-screen widgets use the list loaded from
     * DeviceStorage instead.
     */
    public void initWidgetView(Context context, String str, int[] iArr) {
        DeviceUtil.mergeDeviceList(DeviceManager.getInstance().getDevices(), this.mDeviceList);
        StringBuilder sb = new StringBuilder();
        sb.append("initWidgetView: name = ");
        sb.append(str);
        sb.append(",list->");
        sb.append(this.mDeviceList);
        DevicePowerUtils.logDebug(TAG, sb.toString());
        if (str.equals(DarkDevicePowerWidget.class.getName())) {
            updateDarkDeviceWidget(context, this.mDeviceList, true, iArr, false);
        } else if (str.equals(WhiteDevicePowerWidget.class.getName())) {
            updateWhiteDeviceWidget(context, this.mDeviceList, true, iArr, false);
        } else if (str.equals(LockScreenWidgetProvider.class.getName())) {
            // With no stored devices only the off-screen view is created and nothing is pushed to
            // the widget; an unknown name does nothing at all.
            List<Device> loadDeviceList = DeviceStorage.loadDeviceList(context);
            if (loadDeviceList != null && loadDeviceList.size() > 0) {
                updateLockScreenWidget1x1(context, loadDeviceList, true, iArr);
            } else {
                createLockScreenWidget("1*1", context);
            }
        } else if (str.equals(LockScreenWidgetProvider2.class.getName())) {
            List<Device> loadDeviceList2 = DeviceStorage.loadDeviceList(context);
            if (loadDeviceList2 != null && loadDeviceList2.size() > 0) {
                updateLockScreenWidget2x1(context, loadDeviceList2, true, iArr);
            } else {
                createLockScreenWidget("2*1", context);
            }
        }
    }

    @SuppressLint({"SecDev_Intent_05"})
    public final void setClickIntent(Context context, RemoteViews remoteViews, int i, int i2, String str) {
        Intent intent = new Intent(context, LockScreenWidgetActivity.class);
        intent.setFlags(268468224);
        intent.putExtra("click_from_lock_screen_widget", true);
        intent.putExtra("lock_screen_type", str);
        Intent action = new Intent().setPackage("com.vivo.devicepower").setAction("com.widget.lock.type");
        action.putExtra("lock_device_type", i2);
        context.sendBroadcast(action);
        // Request code 1 for "1*1" and 2 for anything else, so the two sizes keep separate
        // PendingIntents instead of one replacing the other's extras.
        int i3 = TextUtils.equals(str, "1*1") ? 1 : 2;
        PendingIntent pendingIntent;
        try {
            // Above API 30 the mutable flag is read by reflection and OR-ed with the other flag;
            // older versions use the fixed flag value.
            if (Build.VERSION.SDK_INT > 30) {
                // FLAG_MUTABLE is looked up by reflection
                Field field = PendingIntent.class.getField("FLAG_MUTABLE");
                if (field != null) {
                    pendingIntent = PendingIntent.getActivity(context, i3, intent, field.getInt(null) | 0x8000000);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, i3, intent, 67108864);
                }
            } else {
                pendingIntent = PendingIntent.getActivity(context, i3, intent, 67108864);
            }
        } catch (Exception e) {
            androidx.appcompat.app.LogHelper.logError("getLockClickPendingIntentFromRef has exception:", e, "ReflectionUtil");
            pendingIntent = PendingIntent.getActivity(context, i3, intent, 67108864);
        }
        remoteViews.setOnClickPendingIntent(i, pendingIntent);
    }

    /**
     * With z true only the ids in iArr are updated; iArr must then be non-null, and an empty array
     * pushes nothing. With z false, every widget of the component is updated and iArr is ignored,
     * so it may be null.
     */
    public final void updateAppWidgets(boolean z, Context context, int[] iArr, RemoteViews remoteViews, ComponentName componentName) {
        if (z) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (iArr.length > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("updateAppWidgetById: ");
                sb.append(Arrays.toString(iArr));
                DevicePowerUtils.logDebug(TAG, sb.toString());
                appWidgetManager.updateAppWidget(iArr, remoteViews);
                return;
            }
            return;
        }
        updateAppWidgetByName(context, componentName, remoteViews);
    }

    /**
     * Looks up all ids currently bound to the component and updates them together; skips the call
     * when none are placed.
     */
    public final void updateAppWidgetByName(Context context, ComponentName componentName, RemoteViews remoteViews) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        StringBuilder sb = new StringBuilder();
        sb.append("updateAppWidget componentName ");
        sb.append(componentName.getShortClassName());
        sb.append(",ids: ");
        sb.append(Arrays.toString(appWidgetIds));
        DevicePowerUtils.logDebug(TAG, sb.toString());
        if (appWidgetIds.length > 0) {
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        }
    }

    @SuppressLint({"RemoteViewLayout"})
    public final void updateDarkDeviceWidget(Context context, ArrayList<Device> arrayList, boolean z, int[] iArr, boolean z2) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.dark_device_widget);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("deviceList", arrayList);
        bundle.putBoolean("isInit", z);
        bundle.putBoolean("widget_over_one_day", z2);
        DevicePowerUtils.logDebug(TAG, "updateDarkDeviceWidget remoteViews.setBundle: " + bundle);
        remoteViews.setBundle(R.id.cl_dark_layout, "onDeviceChange", bundle);
        DevicePowerUtils.logDebug(TAG, "updateDarkDeviceWidget: darkDeviceWidget->" + remoteViews + ",context->" + context);
        updateAppWidgets(z, context, iArr, remoteViews, new ComponentName(context, DarkDevicePowerWidget.class));
    }

    /**
     * Renders the chosen size's off-screen view into a bitmap and puts it on the RemoteViews; the
     * view, reports and bitmap field used depend on whether str equals "1*1".
     */
    public void updateLockScreenImage(Context context, RemoteViews remoteViews, List<Device> list, String str, ComponentName componentName) {
        Bitmap bitmap = null;
        // Makes sure the view field read below is not null.
        createLockScreenWidget(str, context);
        DevicePowerUtils.logDebug(TAG, "updateWidget updateImage LockScreenWidget:" + str);
        boolean equals = TextUtils.equals(str, "1*1");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Counts only ids that still have provider info, which sets how many exposure reports are
        // sent.
        int widgetCount = 0;
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(componentName)) {
            if (appWidgetManager.getAppWidgetInfo(appWidgetId) != null) {
                widgetCount++;
            }
        }
        if (equals) {
            LockScreenWidget_1_1 widget = this.mLockScreenWidget1x1;
            DevicePowerUtils.logDebug("LockScreenWidget_1_1", "createBitmap widget size:" + widgetCount);
            DevicePowerUtils.logDebug("LockScreenWidget_1_1",
                    "1*1 updateView :deviceList.size -> " + list.size() + "\ndeviceList -> " + list);
            // Without the Bluetooth connect permission a placeholder is shown and no device is
            // read or reported.
            if (!BluetoothUtils.hasBluetoothConnectPermission(widget.context)) {
                widget.updateView("\u2014%", 0, 8, 0, 0);
            } else if (list.size() > 0) {
                Map collect = list.stream().collect(Collectors.toMap(Device::getType, device -> device, (first, second) -> first));
                Device device50 = (Device) collect.getOrDefault(50, null);
                Device device51 = (Device) collect.getOrDefault(51, null);
                // A pair counts as close when both types are present and their powers differ by at
                // most 10, e.g. 80 and 72 (difference 8) is close, 80 and 60 is not.
                boolean firstPairClose = device50 != null && device51 != null && (Math.abs(device50.getPower()
                        - device51.getPower()) <= 10 || device50.getPower() == 0 && device51.getPower() == 0);
                Device device60 = (Device) collect.getOrDefault(60, null);
                Device device61 = (Device) collect.getOrDefault(61, null);
                boolean secondPairClose = device60 != null && device61 != null && (Math.abs(device60.getPower()
                        - device61.getPower()) <= 10 || device60.getPower() == 0 && device61.getPower() == 0);
                widget.isPairHeadphones = firstPairClose || secondPairClose;
                Device device = DeviceUtil.selectDeviceToShow(list, collect);
                if (device != null) {
                    widget.updateView(DevicePowerUtils.formatString(widget.context.getString(2131558432), device.getPower()),
                            device.getType(), device.isCharging() ? 0 : 8, device.getPower(), device.getMode());
                    boolean isOverOneDay = VCodeUtils.canReportToday(widget.getContext(), "component_single_lock_exposure_time_stamp");
                    DevicePowerUtils.logDebug("LockScreenWidget_1_1",
                            "1*1 isOverOneDay:" + isOverOneDay + ",deviceList size:" + list.size() + ",last deviceList size:"
                            + widget.devices.size());
                    // Reports only when the device count differs from the view's previous list or
                    // canReportToday returns true; the count comparison needs widget.devices
                    // before the merge below.
                    if (list.size() != widget.devices.size() || isOverOneDay) {
                        // One exposure report per placed widget
                        for (int i = 0; i < widgetCount; i++) {
                            VCodeUtils.reportComponentExposure(widget.getContext(), false, device, list, isOverOneDay,
                                    "component_single_lock_exposure_time_stamp");
                        }
                    }
                }
            }
            // Runs even when the list is empty or permission is missing, so the next call compares
            // against this list.
            DeviceUtil.mergeDeviceList(list, widget.devices);
            RelativeLayout rootLayout = widget.rootView;
            // Forces an exact 78x78 dp measure and a layout at the origin, because a view never
            // attached to a window has no size of its own.
            rootLayout.measure(View.MeasureSpec.makeMeasureSpec(DeviceUtils.dipToPx(widget.context, 78.0F), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(DeviceUtils.dipToPx(widget.context, 78.0F), View.MeasureSpec.EXACTLY));
            rootLayout.layout(0, 0, rootLayout.getMeasuredWidth(), rootLayout.getMeasuredHeight());
            int width = rootLayout.getWidth();
            int height = rootLayout.getHeight();
            // A zero width or height leaves bitmap null, and that null is what the RemoteViews
            // receives.
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                rootLayout.draw(new Canvas(bitmap));
            }
        } else {
            // Same flow as the 1x1 branch, with a name line in the view, a different exposure key,
            // true as the report's second argument and a 160x78 dp render size.
            LockScreenWidget_2_1 widget = this.mLockScreenWidget2x1;
            DevicePowerUtils.logDebug("LockScreenWidget_2_1", "createBitmap widget size:" + widgetCount);
            DevicePowerUtils.logDebug("LockScreenWidget_2_1",
                    "2*1 updateView :deviceList.size -> " + list.size() + "\ndeviceList -> " + list);
            if (!BluetoothUtils.hasBluetoothConnectPermission(widget.context)) {
                widget.updateView(widget.context.getString(2131558434), "\u2014%", 0, 0, 0);
            } else if (list.size() > 0) {
                Map collect = list.stream().collect(Collectors.toMap(Device::getType, device -> device, (first, second) -> first));
                Device device50 = (Device) collect.getOrDefault(50, null);
                Device device51 = (Device) collect.getOrDefault(51, null);
                boolean firstPairClose = device50 != null && device51 != null && (Math.abs(device50.getPower()
                        - device51.getPower()) <= 10 || device50.getPower() == 0 && device51.getPower() == 0);
                Device device60 = (Device) collect.getOrDefault(60, null);
                Device device61 = (Device) collect.getOrDefault(61, null);
                boolean secondPairClose = device60 != null && device61 != null && (Math.abs(device60.getPower()
                        - device61.getPower()) <= 10 || device60.getPower() == 0 && device61.getPower() == 0);
                widget.isPairHeadphones = firstPairClose || secondPairClose;
                Device device = DeviceUtil.selectDeviceToShow(list, collect);
                if (device != null) {
                    widget.updateView(device.getName(), DevicePowerUtils.formatString(widget.context.getString(2131558432), device.getPower()),
                            device.getType(), device.getPower(), device.getMode());
                    boolean isOverOneDay = VCodeUtils.canReportToday(widget.getContext(), "component_double_lock_exposure_time_stamp");
                    DevicePowerUtils.logDebug("LockScreenWidget_2_1",
                            "2*1 isOverOneDay:" + isOverOneDay + ",deviceList size:" + list.size() + ",last deviceList size:"
                            + widget.devices.size());
                    if (list.size() != widget.devices.size() || isOverOneDay) {
                        // One exposure report per placed widget
                        for (int i = 0; i < widgetCount; i++) {
                            VCodeUtils.reportComponentExposure(widget.getContext(), true, device, list, isOverOneDay,
                                    "component_double_lock_exposure_time_stamp");
                        }
                    }
                }
            }
            // Merged after the size comparison above, as in the 1x1 branch.
            DeviceUtil.mergeDeviceList(list, widget.devices);
            RelativeLayout rootLayout = widget.rootView;
            rootLayout.measure(View.MeasureSpec.makeMeasureSpec(DeviceUtils.dipToPx(widget.context, 160.0F), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(DeviceUtils.dipToPx(widget.context, 78.0F), View.MeasureSpec.EXACTLY));
            rootLayout.layout(0, 0, rootLayout.getMeasuredWidth(), rootLayout.getMeasuredHeight());
            int width = rootLayout.getWidth();
            int height = rootLayout.getHeight();
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                rootLayout.draw(new Canvas(bitmap));
            }
        }
        // The old bitmap is recycled only after the new one is drawn and only if it is not already
        // recycled, so the field always holds the latest render.
        if (equals) {
            Bitmap bitmap2 = this.mBitmap1x1;
            if (bitmap2 != null && !bitmap2.isRecycled()) {
                this.mBitmap1x1.recycle();
            }
            this.mBitmap1x1 = bitmap;
        } else {
            Bitmap bitmap3 = this.mBitmap2x1;
            if (bitmap3 != null && !bitmap3.isRecycled()) {
                this.mBitmap2x1.recycle();
            }
            this.mBitmap2x1 = bitmap;
        }
        remoteViews.setImageViewBitmap(equals ? R.id.widget_1_1 : R.id.widget_2_1, bitmap);
    }

    /**
     * Sets the tap target first, then the rendered image, then pushes. The broadcast type is the
     * selected device's type when the permission is held and 0 otherwise or for an empty list; if
     * selectDevice returns null, no click intent is set.
     */
    @SuppressLint({"RemoteViewLayout"})
    public final void updateLockScreenWidget1x1(Context context, List<Device> list, boolean z, int[] iArr) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.lock_screen_widget_1x1);
        if (list.size() > 0) {
            Device selectDevice = selectDevice(list);
            if (selectDevice != null) {
                setClickIntent(context, remoteViews, R.id.widget_1_1, BluetoothUtils.hasBluetoothConnectPermission(context) ? selectDevice.getType() : 0, "1*1");
            }
        } else {
            setClickIntent(context, remoteViews, R.id.widget_1_1, 0, "1*1");
        }
        ComponentName componentName = new ComponentName(context, LockScreenWidgetProvider.class);
        updateLockScreenImage(context, remoteViews, list, "1*1", componentName);
        updateAppWidgets(z, context, iArr, remoteViews, componentName);
    }

    @SuppressLint({"RemoteViewLayout"})
    public final void updateLockScreenWidget2x1(Context context, List<Device> list, boolean z, int[] iArr) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.lock_screen_widget_2x1);
        if (list.size() > 0) {
            Device selectDevice = selectDevice(list);
            if (selectDevice != null) {
                setClickIntent(context, remoteViews, R.id.widget_2_1, BluetoothUtils.hasBluetoothConnectPermission(context) ? selectDevice.getType() : 0, "2*1");
            }
        } else {
            setClickIntent(context, remoteViews, R.id.widget_2_1, 0, "2*1");
        }
        ComponentName componentName = new ComponentName(context, LockScreenWidgetProvider2.class);
        updateLockScreenImage(context, remoteViews, list, "2*1", componentName);
        updateAppWidgets(z, context, iArr, remoteViews, componentName);
    }

    @SuppressLint({"RemoteViewLayout"})
    public final void updateWhiteDeviceWidget(Context context, ArrayList<Device> arrayList, boolean z, int[] iArr, boolean z2) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.white_device_widget);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("deviceList", arrayList);
        bundle.putBoolean("isInit", z);
        bundle.putBoolean("widget_over_one_day", z2);
        DevicePowerUtils.logDebug(TAG, "updateWhiteDeviceWidget remoteViews.setBundle: " + bundle);
        remoteViews.setBundle(R.id.cl_white_layout, "onDeviceChange", bundle);
        DevicePowerUtils.logDebug(TAG, "updateWhiteDeviceWidget: whiteDeviceWidget->" + remoteViews + ",context->" + context);
        updateAppWidgets(z, context, iArr, remoteViews, new ComponentName(context, WhiteDevicePowerWidget.class));
    }

    /**
     * Merges the new list into mDeviceList, then refreshes either both lock-screen sizes or both
     * home widgets. isInit is false, so every placed widget of each provider is updated by
     * component and the null id array is never read. z2 reaches only the home widgets.
     */
    public void updateWidget(Context context, List<Device> list, boolean z, boolean z2) {
        StringBuilder sb = new StringBuilder();
        sb.append("updateWidget: isLock ->");
        sb.append(z);
        DevicePowerUtils.logDebug(TAG, sb.toString());
        DeviceUtil.mergeDeviceList(list, this.mDeviceList);
        if (z) {
            updateLockScreenWidget1x1(context, this.mDeviceList, false, null);
            updateLockScreenWidget2x1(context, this.mDeviceList, false, null);
            return;
        }
        updateWhiteDeviceWidget(context, this.mDeviceList, false, null, z2);
        updateDarkDeviceWidget(context, this.mDeviceList, false, null, z2);
    }
}

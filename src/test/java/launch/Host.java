package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.hardware.devicestate.DeviceStateManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.FtDeviceInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.android.vivo.tws.vivotws.VivoTwsService;
import com.evmerel.widget.common.IVivoWidgetBase;
import com.vivo.health.HealthDeviceServer;
import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.service.DeviceBatteryMonitorService;
import com.vivo.vipc.producer.provider.VipcProvider;

import app.device.DeviceStorage;
import app.device.DeviceUtil;
import app.device.ReflectionUtil;
import devices.DeviceManager;
import executor.TaskExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDeviceStateManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric: the monitor service that the system would start on a bind,
 * a launcher window that holds placed widgets, and time passing on every looper.
 */
public final class Host {
    /** A connected device, its id its type, in low mode at 20 % or under and normal above. */
    public static Device device(int type, String name, int power) {
        Device device = new Device();
        device.setId(type);
        device.setType(type);
        device.setName(name);
        device.setPower(power);
        device.setMode(power > 20 ? 1 : 2);
        device.setConnected(true);
        return device;
    }

    /** The first device of the type in the app's list, or null. */
    public static Device deviceOfType(int type) {
        int index = DeviceUtil.indexOfFirstType(DeviceManager.getInstance().getDevices(), type);
        return index == -1 ? null : DeviceManager.getInstance().getDevice(index);
    }

    public static final String[] SERVICE_ACTIONS = {"com.vivo.devicepower.bind_service",
            "com.vivo.devicepower.dialog_bind_service", "com.vivo.devicepower.lock_bind_service"};
    /** The lock-screen host's broadcast that tells a lock widget it is shown (0) or hidden (1). */
    public static final String EXPOSURE_ACTION = "com.vivo.devicepower.test.LOCK_EXPOSURE";
    public final Application app = RuntimeEnvironment.getApplication();
    public DeviceBatteryMonitorService service;
    private Activity launcher;

    /**
     * A fresh plain phone: the process-wide device list starts empty and the device type is read
     * anew, as in a new process.
     */
    public Host() {
        DeviceManager.getInstance().getDevices().clear();
        FtDeviceInfo.setDeviceType("phone");
        ReflectionUtil.deviceType = "";
    }

    /**
     * The maker's fold report to each registered device-state callback, as its system sends it
     * on a flip phone: 0 the outer screen is in use, 1 the inner one.
     */
    public void foldState(int state) {
        List<DeviceStateManager.DeviceStateCallback> callbacks =
                ReflectionHelpers.getStaticField(ShadowDeviceStateManager.class, "callbacks");
        for (DeviceStateManager.DeviceStateCallback callback : new ArrayList<>(callbacks)) {
            ReflectionHelpers.callInstanceMethod(callback, "onFoldStatusChanged", ClassParameter.from(int.class, state));
        }
        idle();
    }

    /**
     * Creates the monitor service and hands its binders to whoever binds it the way the app does.
     */
    public DeviceBatteryMonitorService startService() {
        service = Robolectric.buildService(DeviceBatteryMonitorService.class).create().get();
        ComponentName component = new ComponentName(app, DeviceBatteryMonitorService.class);
        for (String action : SERVICE_ACTIONS) {
            Intent intent = new Intent(action);
            intent.setClassName("com.vivo.devicepower", "com.vivo.devicepower.service.DeviceBatteryMonitorService");
            intent.setPackage("com.vivo.devicepower");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
            Intent componentIntent = new Intent(action).setComponent(component);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(componentIntent, component, service.onBind(intent));
        }
        return service;
    }

    /**
     * Grants or takes back BLUETOOTH_CONNECT, both for the app's own checks and for the package
     * manager's view of the app.
     */
    public void bluetoothPermission(boolean granted) {
        String permission = "android.permission.BLUETOOTH_CONNECT";
        if (granted) {
            shadowOf(app).grantPermissions(permission);
        } else {
            shadowOf(app).denyPermissions(permission);
        }
        // The package manager shadow counts a permission the app requests as granted to it, so a
        // taken-back permission leaves the requested list.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        List<String> requested = Arrays.asList(info.requestedPermissions);
        int index = requested.indexOf(granted ? "-" + permission : permission);
        if (index != -1) {
            info.requestedPermissions[index] = granted ? permission : "-" + permission;
        }
    }

    /**
     * The list the service saved on its last inactive message, which the lock widgets draw.
     */
    public void saveDevices(Device... devices) throws RemoteException {
        DeviceStorage.loadDeviceList(app);
        startService();
        send(6);
        for (Device device : devices) {
            DeviceManager.getInstance().addOrUpdateDevice(device);
        }
        send(7);
    }

    /**
     * A bonded, connected Bluetooth device with the given battery level, on an adapter that is on.
     */
    public BluetoothDevice connectBluetoothDevice(String mac, String name, int level) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setConnected(true);
        shadowOf(device).setBatteryLevel(level);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        // The adapter's own connection state comes from the Bluetooth service, which the shadow
        // leaves out: this one reports the adapter connected (2).
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        Class<?> service = ReflectionHelpers.loadClass(adapter.getClass().getClassLoader(), "android.bluetooth.IBluetooth");
        ReflectionHelpers.setField(adapter, "mService", Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> "getAdapterConnectionState".equals(method.getName()) ? 2
                        : method.getReturnType() == boolean.class ? false
                        : method.getReturnType().isPrimitive() && method.getReturnType() != void.class ? 0 : null));
        return device;
    }

    /**
     * The earbud service with one connected pair of earbuds, bound when the app asks for it.
     */
    public VivoTwsService startEarbudService(String mac, String name) {
        BluetoothDevice earbuds = connectBluetoothDevice(mac, name, 60);
        shadowOf(earbuds).setUuids(new ParcelUuid[]{ParcelUuid.fromString("8486eb03-d102-11e1-9b23-00025b00a5a5")});
        VivoTwsService earbudService = new VivoTwsService(earbuds);
        ComponentName component = new ComponentName("com.android.vivo.tws.vivotws",
                "com.android.vivo.tws.vivotws.service.VivoAdapterService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, earbudService);
        return earbudService;
    }

    /**
     * The health app with its VIPC provider and its side of the data bus, one watch bound.
     * Answers once the monitor service has set up the bus.
     */
    public HealthDeviceServer startHealthApp() {
        PackageInfo health = new PackageInfo();
        health.packageName = "com.vivo.health";
        health.applicationInfo = new ApplicationInfo();
        health.applicationInfo.packageName = "com.vivo.health";
        health.applicationInfo.metaData = new Bundle();
        health.applicationInfo.metaData.putInt("health.device.manager.version", 3);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.vivo.health.vipc";
        provider.packageName = "com.vivo.health";
        provider.name = VipcProvider.class.getName();
        provider.applicationInfo = health.applicationInfo;
        health.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(health);
        Settings.Global.putInt(app.getContentResolver(), "com.vivo.health.watch.boundWatchDeviceCount", 1);
        Robolectric.buildContentProvider(VipcProvider.class).create(provider);
        return new HealthDeviceServer();
    }

    /**
     * Waits, up to 5 s, for what the app does on its own threads.
     */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    public void send(int what) throws RemoteException {
        new Messenger(service.onBind(new Intent(SERVICE_ACTIONS[0]))).send(Message.obtain(null, what));
        idle();
    }

    /**
     * Places a widget of the provider and shows its view in the launcher window.
     */
    public View placeWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(provider, layout);
        View view = widgets.getViewFor(id);
        if (launcher == null) {
            launcher = Robolectric.buildActivity(Activity.class).setup().get();
            launcher.setContentView(new FrameLayout(launcher));
        }
        ViewGroup root = (ViewGroup) launcher.findViewById(android.R.id.content);
        ((ViewGroup) root.getChildAt(0)).addView(view, new FrameLayout.LayoutParams(340, 340));
        idle();
        widgetState(view, 10);
        return view;
    }

    /**
     * A launcher's widget id bound to the provider, as a launcher that may bind widgets gets it.
     */
    public int bindWidget(Class<? extends AppWidgetProvider> provider, int layout) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        info.initialLayout = layout;
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = app.getPackageName();
        info.providerInfo.name = provider.getName();
        info.providerInfo.applicationInfo = app.getApplicationInfo();
        shadowOf(manager).addInstalledProvider(info);
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        Map<Integer, Object> widgets = ReflectionHelpers.getField(shadowOf(manager), "widgetInfos");
        int id = 1;
        while (widgets.containsKey(id)) {
            id++;
        }
        manager.bindAppWidgetIdIfAllowed(id, info.provider);
        // The app-widget service tells just this provider of its new widget.
        ReflectionHelpers.callConstructor(provider).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(info.provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        idle();
        return id;
    }

    /**
     * Hands a host view the widget's latest RemoteViews, as the app-widget service does for a
     * launcher's host.
     */
    public void deliverWidgetUpdate(AppWidgetHostView view) {
        Map<Integer, Object> widgets = ReflectionHelpers.getField(shadowOf(AppWidgetManager.getInstance(app)), "widgetInfos");
        Object widget = widgets.get(view.getAppWidgetId());
        RemoteViews remoteViews = widget == null ? null : ReflectionHelpers.getField(widget, "lastRemoteViews");
        if (remoteViews != null) {
            view.updateAppWidget(remoteViews);
        }
        idle();
    }

    /**
     * Tells the widget's views a host state, as the launcher does: 10 shown, 11 hidden.
     */
    public void widgetState(View view, int state) {
        if (view instanceof IVivoWidgetBase) {
            ((IVivoWidgetBase) view).onWidgetStateChange(state, new Bundle());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                widgetState(((ViewGroup) view).getChildAt(i), state);
            }
        }
        idle();
    }

    /**
     * Lets every looper run what is due, then the given time pass on the main one.
     */
    public void idle(long millis) {
        for (int round = 0; round < 3; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (millis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            idle(0);
        }
    }

    public void idle() {
        idle(0);
    }

    /**
     * Waits until the SDK's database executor has run the actions handed to it so far.
     */
    public void finishDatabaseWork() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        TaskExecutor.getInstance().executor.execute(marker);
        marker.get(5, TimeUnit.SECONDS);
        idle();
    }
}

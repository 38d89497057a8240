package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.FtDeviceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vivo.tws.vivotws.VivoTwsService;
import com.evmerel.widget.common.VivoComponentActivity;
import com.vivo.devicepower.R;
import com.vivo.devicepower.activity.DevicePowerDetailDialog;
import com.vivo.devicepower.activity.LockScreenWidgetActivity;
import com.vivo.devicepower.activity.MainActivity;
import com.vivo.devicepower.activity.RequestPermissionLikeDialog;
import com.vivo.devicepower.widget.DarkDevicePowerWidget;
import com.vivo.devicepower.widget.LockScreenWidgetProvider;
import com.vivo.devicepower.widget.LockScreenWidgetProvider2;
import com.vivo.devicepower.widget.WhiteDevicePowerWidget;
import com.vivo.health.HealthDeviceServer;

import app.device.DeviceStorage;
import devices.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app the way the phone would, with Robolectric as the host: the application is
 * created, MainActivity opens, and each screen is printed and written to target/screens.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show("main", main.getWindow().getDecorView());

        // A flip phone with its battery at 73 %, the health app with a watch low at 12 %, a pair of earbuds,
        // the monitor service that the widgets bind, and the launcher placing both home widgets.
        Host host = new Host();
        FtDeviceInfo.setDeviceType("flip");
        host.bluetoothPermission(true);
        shadowOf((BatteryManager) host.app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 73);
        HealthDeviceServer health = host.startHealthApp();
        health.putWatch("11:22:33:44:55:66", "Watch", 12, true);
        VivoTwsService earbuds = host.startEarbudService("00:11:22:33:44:66", "Earbuds");
        host.startService();
        health.register();
        View white = host.placeWidget(WhiteDevicePowerWidget.class, R.layout.white_device_widget);
        View dark = host.placeWidget(DarkDevicePowerWidget.class, R.layout.dark_device_widget);
        earbuds.reportLevels(80, 75, 90, 4);
        host.waitFor(() -> Host.deviceOfType(20) != null);
        host.idle(1000);
        System.out.println("devices: " + DeviceManager.getInstance().getDevices());
        show("home_widget_white", white);
        show("home_widget_dark", dark);

        // With the Bluetooth permission taken back, once refused, a tap offers the settings page.
        host.bluetoothPermission(false);
        DeviceStorage.setAllowRequestPermission(host.app, false);
        dark.findViewById(R.id.cl_dark_layout).performClick();
        Robolectric.buildActivity(RequestPermissionLikeDialog.class,
                shadowOf(host.app).getNextStartedActivity()).setup();
        host.idle(1000);
        show("permission_dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());

        // With it, a tap opens the detail dialog over the launcher.
        host.bluetoothPermission(true);
        dark.findViewById(R.id.cl_dark_layout).performClick();
        Intent detail = shadowOf(host.app).getNextStartedActivity();
        Robolectric.buildActivity(DevicePowerDetailDialog.class, detail).setup();
        host.idle(1000);
        show("detail_dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());

        // The phone is folded shut: the system reports the outer screen in use, and the launcher
        // on the inner screen hides its widgets. The outer lock screen places both lock widgets;
        // they draw the list the service saved, then what its outer-screen loop hands them.
        host.foldState(0);
        host.widgetState(white, 11);
        host.widgetState(dark, 11);
        View lock1x1 = host.placeWidget(LockScreenWidgetProvider.class, R.layout.lock_screen_widget_1x1);
        View lock2x1 = host.placeWidget(LockScreenWidgetProvider2.class, R.layout.lock_screen_widget_2x1);
        earbuds.reportLevels(80, 70, 90, 4);
        host.idle(1000);
        show("lock_widget_1x1", ((ImageView) lock1x1.findViewById(R.id.widget_1_1)).getDrawable());
        show("lock_widget_2x1", ((ImageView) lock2x1.findViewById(R.id.widget_2_1)).getDrawable());

        // A tap on a lock widget opens the lock card, which the same loop feeds.
        lock2x1.findViewById(R.id.widget_2_1).performClick();
        Intent card = shadowOf(host.app).getNextStartedActivity();
        Activity lockCard = Robolectric.buildActivity(LockScreenWidgetActivity.class, card).setup().get();
        host.idle(1000);
        show("lock_card", lockCard.getWindow().getDecorView());

        // A launcher hosts the dark widget full-window.
        int widgetId = host.bindWidget(DarkDevicePowerWidget.class, R.layout.dark_device_widget);
        Intent hosting = new Intent().putExtra("widgetId", widgetId).putExtra("requestCode", 1)
                .putExtra("provider", new ComponentName(host.app, DarkDevicePowerWidget.class));
        Activity hostActivity = Robolectric.buildActivity(VivoComponentActivity.class, hosting).setup().get();
        ViewGroup root = hostActivity.findViewById(com.evmerel.widget.common.R.id.root_layout);
        host.deliverWidgetUpdate((AppWidgetHostView) root.getChildAt(0));
        host.idle(1000);
        show("hosted_widget", hostActivity.getWindow().getDecorView());
    }

    /** A lock-screen image, shown over a dark wallpaper as the lock screen would. */
    static void show(String name, Drawable drawable) throws IOException {
        Bitmap image = ((BitmapDrawable) drawable).getBitmap();
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        canvas.drawBitmap(image, 0, 0, null);
        save(name, bitmap);
        System.out.println("screen " + name + ": bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight()
                + " -> target/screens/" + name + ".png");
    }

    static void save(String name, Bitmap bitmap) throws IOException {
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void show(String name, View view) throws IOException {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        save(name, bitmap);
        System.out.println("screen " + name + ": " + view.getClass().getSimpleName() + " "
                + view.getWidth() + "x" + view.getHeight() + " -> target/screens/" + name + ".png");
    }
}

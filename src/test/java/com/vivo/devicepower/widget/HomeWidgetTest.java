/*
 * Exercises the home widgets' phone panel and tap handling. Each test builds a Host, sets the
 * phone's battery capacity through the BatteryManager shadow, starts the monitor service, places a
 * widget and runs the loopers. One test reads the percent text and the progress bar. The other
 * taps the layout and reads the intent Robolectric recorded for the started activity.
 */
package com.vivo.devicepower.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vivo.devicepower.R;
import com.vivo.devicepower.activity.DevicePowerDetailDialog;
import com.vivo.devicepower.activity.RequestPermissionLikeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetTest {
    /**
     * Host's constructor first empties the shared device list, and the capacity is set before the
     * service is created.
     */
    private Host placeWithPhoneAt(int level) {
        Host host = new Host();
        shadowOf((BatteryManager) host.app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, level);
        host.startService();
        return host;
    }

    @Test
    public void panelShowsThePhoneLevel() {
        Host host = placeWithPhoneAt(73);
        View widget = host.placeWidget(DarkDevicePowerWidget.class, R.layout.dark_device_widget);
        host.idle(1000);
        TextView percent = widget.findViewById(R.id.text_percent);
        assertEquals("73%", percent.getText().toString());

        // A level the battery cannot tell (-1) leaves the bar where it was.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, -1));
        host.idle(1000);
        // The bar still holds the 73 read at placement, so the -1 broadcast moved nothing.
        assertEquals(73, ((ProgressBar) widget.findViewById(R.id.power_progress_bar)).getProgress());
    }

    @Test
    public void tapOpensTheDetailDialogOrThePermissionFlow() {
        Host host = placeWithPhoneAt(50);
        host.bluetoothPermission(true);
        View widget = host.placeWidget(WhiteDevicePowerWidget.class, R.layout.white_device_widget);
        host.idle(1000);
        View layout = widget.findViewById(R.id.cl_white_layout);
        layout.performClick();
        // getNextStartedActivity removes the intent it returns, so the check after the second tap
        // sees only that tap's activity.
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(DevicePowerDetailDialog.class.getName(), started.getComponent().getClassName());
        assertEquals("WhiteDevicePowerWidget", started.getStringExtra("class_name"));

        // Host also marks the permission as not requested in the package info, so the package
        // manager no longer counts it as granted.
        host.bluetoothPermission(false);
        host.idle(1000);
        layout.performClick();
        started = shadowOf(host.app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(RequestPermissionLikeDialog.class.getName(), started.getComponent().getClassName());
    }
}

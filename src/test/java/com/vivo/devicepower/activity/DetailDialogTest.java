/*
 * Seeds the DeviceManager with three devices, starts the service, sends the widget's click
 * broadcast and opens DevicePowerDetailDialog for the dark widget. It checks that the shown dialog
 * lists three rows with the watch at 65%. After the watch is set to 30 and an update message is
 * sent, its row shows 30% and an event with id A800|10003 is recorded. The negative button then
 * finishes the activity.
 */
package com.vivo.devicepower.activity;

import static launch.Host.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.devicepower.R;
import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.service.BaseDeviceHelper;
import com.vivo.vcodetransbase.EventTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import devices.DeviceManager;
import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class DetailDialogTest {
    @Test
    public void listsEveryDeviceAndFollowsTheService() {
        Host host = new Host();
        host.bluetoothPermission(true);
        DeviceManager manager = DeviceManager.getInstance();
        manager.addDevice(device(1, "Phone", 80));
        Device watch = device(20, "Watch", 65);
        manager.addDevice(watch);
        manager.addDevice(device(75, "Pen", 40));
        host.startService();
        // The widget's tap: it tells the service and opens the dialog.
        host.app.sendBroadcast(new Intent("com.vivo.devicepower.click").setPackage("com.vivo.devicepower"));
        Intent intent = new Intent().putExtra("class_name", "DarkDevicePowerWidget").putExtra("screen_type", "0");
        ActivityController<DevicePowerDetailDialog> controller =
                Robolectric.buildActivity(DevicePowerDetailDialog.class, intent).setup();
        host.idle(1000);
        // getLatestDialog returns the most recently shown dialog Robolectric saw, so any other
        // dialog shown later during setup would take its place here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.alert_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("65%", rowPower(list, watch));

        watch.setPower(30);
        new BaseDeviceHelper().sendUpdateViewMessage();
        host.idle(1000);
        assertEquals("30%", rowPower(list, watch));
        assertTrue(EventTransfer.getInstance().events.stream().anyMatch(e -> "A800|10003".equals(e.get("id"))));

        // The negative button is expected to end the hosting activity, not only to dismiss the
        // dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle(1000);
        assertTrue(controller.get().isFinishing());
    }

    /** The power text shown in the list's row of that device. */
    private static String rowPower(ListView list, Device device) {
        // Walks only the rows currently laid out, mapping each child index to an adapter position
        // by adding the first visible position. Rows are matched by device type, and null is
        // returned when that device's row is not on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            Device row = (Device) list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (row.getType() == device.getType()) {
                return ((TextView) list.getChildAt(i).findViewById(R.id.device_power)).getText().toString();
            }
        }
        return null;
    }
}

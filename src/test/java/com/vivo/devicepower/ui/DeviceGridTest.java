/*
 * Checks how the dark home widget's device grid fills and empties under Robolectric. The shared
 * Host starts the monitor service, places the widget and advances the loopers. The test edits the
 * process-wide DeviceManager list directly and asks BaseDeviceHelper to send its update message.
 * It then lets 3 s pass and reads each laid-out slot's view type through assertSlots.
 */
package com.vivo.devicepower.ui;

import static launch.Host.device;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.BatteryManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.devicepower.R;
import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.service.BaseDeviceHelper;
import com.vivo.devicepower.widget.DarkDevicePowerWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import devices.DeviceManager;
import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class DeviceGridTest {
    @Test
    public void devicesFillTheGridAndARemovedOneLeavesABlankSlot() {
        Host host = new Host();
        host.bluetoothPermission(true);
        shadowOf((BatteryManager) host.app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 60);
        host.startService();
        View widget = host.placeWidget(DarkDevicePowerWidget.class, R.layout.dark_device_widget);
        host.idle(1000);
        RecyclerView grid = widget.findViewById(R.id.device_recyclerview);
        assertSlots(grid, 1, 1, 1);
        // With no connected devices every slot is blank and the grid itself is fully transparent.
        assertEquals(0f, grid.getAlpha(), 0f);

        // Types 20, 75 and 52 have levels 65, 40 and 90, all above 20 %, so Host.device puts each
        // one in normal mode (1).
        Device watch = device(20, "Watch", 65);
        DeviceManager.getInstance().addDevice(watch);
        DeviceManager.getInstance().addDevice(device(75, "Pen", 40));
        DeviceManager.getInstance().addDevice(device(52, "Case", 90));
        new BaseDeviceHelper().sendUpdateViewMessage();
        host.idle(3000);
        assertSlots(grid, 0, 0, 0);
        assertEquals(1f, grid.getAlpha(), 0f);

        DeviceManager.getInstance().removeDevice(watch);
        new BaseDeviceHelper().sendUpdateViewMessage();
        host.idle(3000);
        // Two devices remain, so they take slots 1 and 2 and slot 3 turns blank.
        assertSlots(grid, 0, 0, 1);
    }

    /**
     * Slots 1 to 3 by view type (0 device, 1 blank), each standing at its end state; slot 0 is
     * the phone's and stays hidden.
     */
    static void assertSlots(RecyclerView grid, int... types) {
        // Each laid-out child is matched to its slot through its holder's adapter position rather
        // than its child index.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            RecyclerView.ViewHolder holder = grid.getChildViewHolder(child);
            int position = holder.getAdapterPosition();
            if (position == 0) {
                assertEquals(View.GONE, child.getVisibility());
                continue;
            }
            assertEquals("slot " + position, types[position - 1], holder.getItemViewType());
            // Alpha 1, no X offset and scale 1 are the settled values expected once a slot has
            // reached its end state.
            assertEquals(1f, child.getAlpha(), 0f);
            assertEquals(0f, child.getTranslationX(), 0f);
            assertEquals(1f, child.getScaleX(), 0f);
        }
    }
}

package com.vivo.devicepower.activity;

import static launch.Host.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.devicepower.R;
import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.ui.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import devices.DeviceManager;
import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class LockCardTest {
    @Test
    public void pagesOfThreeTurnWithTheArrowsAndFollowTheService() {
        Host host = new Host();
        host.bluetoothPermission(true);
        int[] types = {1, 20, 50, 51, 75};
        for (int type : types) {
            DeviceManager.getInstance().addDevice(device(type, "Device " + type, 40 + type % 50));
        }
        host.startService();
        LockScreenWidgetActivity activity = Robolectric.buildActivity(LockScreenWidgetActivity.class,
                new Intent().putExtra("click_from_lock_screen_widget", true).putExtra("lock_screen_type", "2*1")).setup().get();
        host.idle(1000);
        NoScrollViewPager pager = activity.findViewById(2131231067);

        // The service's lock feed (its outer-screen loop) hands the card the current list.
        assertNotNull(host.service.lockChangeListener);
        host.service.lockChangeListener.onDeviceChanged(DeviceManager.getInstance().getDevices());
        host.idle(1000);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        activity.findViewById(R.id.vp_lock_down).performClick();
        host.idle(1000);
        assertEquals(1, pager.getCurrentItem());

        List<Device> update = new ArrayList<>();
        for (int type : types) {
            update.add(device(type, "Device " + type, type == 20 ? 12 : 40 + type % 50));
        }
        host.service.lockChangeListener.onDeviceChanged(update);
        host.idle(1000);
        assertEquals("12%", powerShown(pager, "Device 20"));
    }

    /** The percent shown in the row of the named device on the card's pages. */
    private static String powerShown(NoScrollViewPager pager, String name) {
        for (int p = 0; p < pager.getChildCount(); p++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(p);
            for (int i = 0; i < page.getChildCount(); i++) {
                View row = page.getChildAt(i);
                if (name.contentEquals(((TextView) row.findViewById(R.id.phone_name_tv)).getText())) {
                    return ((TextView) row.findViewById(R.id.phone_battery_tv)).getText().toString();
                }
            }
        }
        return null;
    }
}

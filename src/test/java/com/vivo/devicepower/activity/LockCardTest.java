/*
 * On a flip device in fold state 0, opens the lock-screen widget activity for a 2*1 card, and an
 * earbud service reports three levels. Four devices, the phone plus three earbud parts, fill pages
 * of three, so ceil(4 / 3) gives 2 pages. The pager starts on page 0, and the down arrow moves it
 * to page 1. A battery broadcast of 12 out of 100 then shows as 12% in the phone's row.
 */
package com.vivo.devicepower.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;
import android.util.FtDeviceInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vivo.tws.vivotws.VivoTwsService;
import com.vivo.devicepower.R;
import com.vivo.devicepower.ui.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class LockCardTest {
    @Test
    public void onTheOuterScreenTheServiceFeedsPagesOfThreeThatTurnWithTheArrows() throws Exception {
        Host host = new Host();
        host.bluetoothPermission(true);
        FtDeviceInfo.setDeviceType("flip");
        VivoTwsService earbuds = host.startEarbudService("00:11:22:33:44:66", "Earbuds");
        host.startService();
        host.foldState(0);
        LockScreenWidgetActivity activity = Robolectric.buildActivity(LockScreenWidgetActivity.class,
                new Intent().putExtra("click_from_lock_screen_widget", true).putExtra("lock_screen_type", "2*1")).setup().get();
        earbuds.reportLevels(70, 60, 50, 0);
        host.idle(1000);
        // The phone and three earbud parts: two pages.
        NoScrollViewPager pager = activity.findViewById(2131231067);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        activity.findViewById(R.id.vp_lock_down).performClick();
        host.idle(1000);
        assertEquals(1, pager.getCurrentItem());

        // The phone's battery falls; the service's loop hands the card the new level.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 12).putExtra(BatteryManager.EXTRA_SCALE, 100));
        host.idle(1000);
        assertEquals("12%", phonePowerShown(pager));
    }

    /** The percent shown in the phone's row, the first row of the first page. */
    private static String phonePowerShown(NoScrollViewPager pager) {
        // Treats the pager's first child as page one's RecyclerView and that list's first child as
        // the phone row; this relies on child order matching page order even after the pager has
        // moved to page 1.
        View row = ((RecyclerView) pager.getChildAt(0)).getChildAt(0);
        return ((TextView) row.findViewById(R.id.phone_battery_tv)).getText().toString();
    }
}

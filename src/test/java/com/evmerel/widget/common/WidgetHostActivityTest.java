/*
 * Hosts the dark widget in the component activity. The service is started, a widget id is bound to
 * the provider with its layout, and the activity is launched with that id, request code 1, the
 * provider and a 340 by 340 area. After the looper runs, the root layout holds one
 * AnimWidgetHostView. Once an update is delivered, the widget layout is found and is the first of
 * the host view's anim views. Switching the host view active and then inactive flips the widget's
 * private update flag.
 */
package com.evmerel.widget.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.vivo.devicepower.R;
import com.vivo.devicepower.ui.DevicePowerWidgetLayout;
import com.vivo.devicepower.widget.DarkDevicePowerWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import launch.Host;
import widget.host.anim.view.AnimWidgetHostView;

@RunWith(RobolectricTestRunner.class)
public class WidgetHostActivityTest {
    @Test
    public void hostsTheDarkWidgetAndPassesItsActiveState() {
        Host host = new Host();
        host.startService();
        ComponentName provider = new ComponentName(host.app, DarkDevicePowerWidget.class);
        int widgetId = host.bindWidget(DarkDevicePowerWidget.class, R.layout.dark_device_widget);
        Intent intent = new Intent().putExtra("widgetId", widgetId).putExtra("requestCode", 1)
                .putExtra("provider", provider).putExtra("locationArea", new Rect(0, 0, 340, 340));
        VivoComponentActivity activity = Robolectric.buildActivity(VivoComponentActivity.class, intent).setup().get();
        host.idle(1000);
        ViewGroup root = activity.findViewById(com.evmerel.widget.common.R.id.root_layout);
        assertEquals(1, root.getChildCount());
        AnimWidgetHostView hostView = (AnimWidgetHostView) root.getChildAt(0);
        host.deliverWidgetUpdate(hostView);
        DevicePowerWidgetLayout widget = hostView.findViewById(R.id.cl_dark_layout);
        assertNotNull(widget);
        assertEquals(widget, hostView.animViews.get(0));

        // The host view tells the widget it is shown, then hidden.
        hostView.setAnimWidgetActive(true, 0, -1);
        // The flag is private and read by reflection, so renaming that field breaks this test when
        // it runs, not when it compiles.
        assertTrue(ReflectionHelpers.<Boolean>getField(widget, "mIsAllowUpdateWidget"));
        hostView.setAnimWidgetActive(false, 8, -1);
        assertFalse(ReflectionHelpers.<Boolean>getField(widget, "mIsAllowUpdateWidget"));
    }

}

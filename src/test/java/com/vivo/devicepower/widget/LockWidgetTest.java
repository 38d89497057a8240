/*
 * Checks the lock-screen widgets end to end. Host saves a two-device list through the monitor
 * service, then each lock provider is placed, its image is checked for drawn pixels and the image
 * is tapped. Afterwards an exposure broadcast marks the 1x1 widget as shown. The test then looks
 * for the lock-active broadcast and the service's outer-screen flag.
 */
package com.vivo.devicepower.widget;

import static launch.Host.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.vivo.devicepower.R;
import com.vivo.devicepower.activity.LockScreenWidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import devices.DeviceManager;
import launch.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockWidgetTest {
    @Test
    public void lockWidgetsDrawTheSavedListAndOpenTheCard() throws Exception {
        Host host = new Host();
        host.bluetoothPermission(true);
        host.saveDevices(device(1, "Phone", 80), device(50, "Earbuds", 50));
        // Each row holds the provider, its layout, the image view's id and the lock_screen_type
        // extra the card intent should carry.
        for (Object[] widget : new Object[][]{{LockScreenWidgetProvider.class, R.layout.lock_screen_widget_1x1, R.id.widget_1_1, "1*1"},
                {LockScreenWidgetProvider2.class, R.layout.lock_screen_widget_2x1, R.id.widget_2_1, "2*1"}}) {
            @SuppressWarnings("unchecked")
            View view = host.placeWidget((Class<LockScreenWidgetProvider>) widget[0], (int) widget[1]);
            ImageView image = view.findViewById((int) widget[2]);
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            assertTrue(hasContent(bitmap));
            image.performClick();
            Intent card = shadowOf(host.app).getNextStartedActivity();
            assertNotNull(card);
            assertEquals(LockScreenWidgetActivity.class.getName(), card.getComponent().getClassName());
            assertEquals(widget[3], card.getStringExtra("lock_screen_type"));
        }

        // Exposure 0 means shown, and the explicit component makes the broadcast reach only
        // LockScreenWidgetProvider.
        host.app.sendBroadcast(new Intent(Host.EXPOSURE_ACTION)
                .setComponent(new ComponentName(host.app, LockScreenWidgetProvider.class)).putExtra("exposure", 0));
        host.idle();
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.widget.lock.active".equals(i.getAction())));
        // The drawn views are bound to the service and tell it the lock screen shows them.
        assertTrue(host.service.isOutScreenLockActive);
    }

    /**
     * Scans column by column and stops at the first pixel with any alpha; an empty or fully
     * transparent bitmap gives false.
     */
    private static boolean hasContent(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}

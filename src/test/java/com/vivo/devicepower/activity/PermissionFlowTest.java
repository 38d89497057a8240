/*
 * Covers two paths of RequestPermissionLikeDialog while the Bluetooth connect permission is not
 * held. In the first, the activity requests that permission. Granting it through
 * onRequestPermissionsResult leads to a permission-result broadcast aimed at this app's package,
 * and the activity finishes. In the second, permission requests are turned off in DeviceStorage,
 * so a dialog is shown instead, and its positive button starts the app-details settings page for
 * this package.
 */
package com.vivo.devicepower.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import app.device.DeviceStorage;
import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    private static final String CONNECT = "android.permission.BLUETOOTH_CONNECT";

    @Test
    public void grantedAnswerIsBroadcastAndTheActivityCloses() throws Exception {
        Host host = new Host();
        host.bluetoothPermission(false);
        host.startService();
        ActivityController<RequestPermissionLikeDialog> controller = Robolectric.buildActivity(
                RequestPermissionLikeDialog.class, new Intent().putExtra("screen_type", "0")).setup();
        host.idle(300);
        RequestPermissionLikeDialog activity = controller.get();
        assertEquals(CONNECT, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The system's answer: granted.
        host.bluetoothPermission(true);
        // The grant is set on the host just before this callback, so any check the activity makes
        // afterwards sees the permission as held.
        activity.onRequestPermissionsResult(1, new String[]{CONNECT}, new int[]{PackageManager.PERMISSION_GRANTED});
        host.idle(400);
        // Collects the target package of every recorded permission-result broadcast; the check
        // uses contains, so other targets may also be present.
        List<String> targets = shadowOf(host.app).getBroadcastIntents().stream()
                .filter(i -> "com.widget.permission_result".equals(i.getAction()))
                .map(Intent::getPackage).collect(Collectors.toList());
        assertTrue(targets.contains("com.vivo.devicepower"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedBeforeTheDialogOpensTheSettingsPage() throws Exception {
        Host host = new Host();
        host.bluetoothPermission(false);
        DeviceStorage.setAllowRequestPermission(host.app, false);
        host.startService();
        RequestPermissionLikeDialog activity =
                Robolectric.buildActivity(RequestPermissionLikeDialog.class, new Intent()).setup().get();
        host.idle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // Under Robolectric, starting the settings page is recorded rather than performed, so
        // getNextStartedActivity reads it from the activity's shadow.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.vivo.devicepower", settings.getDataString());
    }
}

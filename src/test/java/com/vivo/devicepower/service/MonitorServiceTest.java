/*
 * Exercises DeviceBatteryMonitorService through broadcasts and messages. The first test activates
 * it and checks that the type 1 device follows battery broadcasts: 42 of 100 while charging gives
 * mode 1, 15 gives mode 2, and power_save_type 2 then gives mode 3. The second test sends message
 * 7 to the bound messenger and checks that the SP_DeviceList preference holds the saved list. A
 * new service instance then restores the level of 57.
 */
package com.vivo.devicepower.service;

import static launch.Host.deviceOfType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import com.vivo.devicepower.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.device.DeviceStorage;
import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {
    private static Intent bindIntent() {
        return new Intent("com.vivo.devicepower.bind_service");
    }

    /**
     * Starts the service through Host and sends message 6, then returns the service instance Host
     * holds so callers can bind to it or destroy it; the app argument is not used.
     */
    private static DeviceBatteryMonitorService activate(Application app) throws Exception {
        Host host = new Host();
        host.startService();
        host.send(6);
        return host.service;
    }

    @Test
    public void activeMessagePutsThePhoneBatteryInTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        activate(app);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        app.sendBroadcast(battery);
        // Broadcast delivery is queued on the main looper, so this idle must run before the phone
        // device is read.
        shadowOf(Looper.getMainLooper()).idle();
        Device phone = deviceOfType(1);
        assertNotNull(phone);
        assertEquals(42, phone.getPower());
        assertEquals(1, phone.getMode());

        // Under the low-power threshold (20 by default) the mode turns low; power save wins.
        app.sendBroadcast(new Intent(battery).putExtra(BatteryManager.EXTRA_LEVEL, 15));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, deviceOfType(1).getMode());
        Settings.System.putInt(app.getContentResolver(), "power_save_type", 2);
        // The explicit notifyChange on that setting's URI, with the idle after it, lets an
        // observer registered there react before the mode is read again.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("power_save_type"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, deviceOfType(1).getMode());
    }

    @Test
    public void inactiveMessageSavesTheListAndANewServiceRestoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first read after install clears the store, as on a fresh install.
        DeviceStorage.loadDeviceList(app);
        DeviceBatteryMonitorService service = activate(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        shadowOf(Looper.getMainLooper()).idle();
        // Message 7 travels through a Messenger built on the binder from onBind, the same path a
        // bound client would use.
        new Messenger(service.onBind(bindIntent())).send(Message.obtain(null, 7));
        shadowOf(Looper.getMainLooper()).idle();
        String saved = app.getSharedPreferences("SP_DeviceList", Context.MODE_PRIVATE).getString("deviceList", null);
        assertNotNull(saved);

        service.onDestroy();
        Robolectric.buildService(DeviceBatteryMonitorService.class).create();
        assertEquals(57, deviceOfType(1).getPower());
    }
}

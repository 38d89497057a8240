/*
 * Robolectric test of the Bluetooth headset path. With permission granted and one connected device
 * reporting 40, starting the service and sending message 6 puts a device for that address in the
 * DeviceManager list with power 40 and type 80. A battery-level broadcast then changes its power
 * to 30, and a broadcast that Bluetooth is off removes it.
 */
package app.devicepower.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.vivo.devicepower.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import devices.DeviceManager;
import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHelperTest {
    /**
     * Linear search of the shared DeviceManager list by MAC; it returns null when no device
     * matches, which the last assertion relies on to show removal.
     */
    private static Device byMac(String mac) {
        for (Device device : DeviceManager.getInstance().getDevices()) {
            if (mac.equals(device.getMac())) {
                return device;
            }
        }
        return null;
    }

    @Test
    public void connectedHeadsetShowsFollowsItsLevelAndGoesWithBluetooth() throws Exception {
        Host host = new Host();
        host.bluetoothPermission(true);
        BluetoothDevice headset = host.connectBluetoothDevice("00:11:22:33:44:55", "Headset", 40);
        host.startService();
        host.send(6);
        Device device = byMac(headset.getAddress());
        assertEquals(40, device.getPower());
        assertEquals(80, device.getType());

        // sendBroadcast only queues delivery; the idle that follows runs the receivers on the main
        // looper before the new level is read.
        host.app.sendBroadcast(new Intent("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset)
                .putExtra("android.bluetooth.device.extra.ACTIVE_BATTERY_FLAG", true)
                .putExtra("android.bluetooth.device.extra.BATTERY_LEVEL", 30));
        host.idle();
        assertEquals(30, byMac(headset.getAddress()).getPower());

        host.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        host.idle();
        assertNull(byMac(headset.getAddress()));
    }
}

/*
 * Checks that a bound pen service drives the type 75 device. The test installs a package for the
 * pen app and routes the service's bind intent to a local pen service object that starts at 55. It
 * then reports level 54 and a disconnect, and after each idle checks the device's power, then its
 * removal.
 */
package app.devicepower.helper;

import static launch.Host.deviceOfType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.vivo.penwrite.TorreRexService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class PencilHelperTest {
    @Test
    public void penServiceLevelBecomesThePenDeviceUntilItDisconnects() throws Exception {
        Host host = new Host();
        host.bluetoothPermission(true);
        BluetoothDevice penDevice = host.connectBluetoothDevice("00:11:22:33:44:77", "Pen", 55);
        PackageInfo penApp = new PackageInfo();
        penApp.packageName = "com.vivo.penwrite";
        // Installing the package lets lookups of the pen app succeed, and the next call makes a
        // bindService with that action and package connect to penService instead of a real
        // component.
        shadowOf(host.app.getPackageManager()).installPackage(penApp);
        TorreRexService penService = new TorreRexService(penDevice, 55, 0);
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.torrerex.service.TorreRexService").setPackage("com.vivo.penwrite"),
                new ComponentName("com.vivo.penwrite", "com.vivo.penwrite.TorreRexService"), penService);
        host.startService();
        host.send(6);
        assertEquals(55, deviceOfType(75).getPower());

        penService.reportLevel(54, 1);
        host.idle();
        assertEquals(54, deviceOfType(75).getPower());

        penService.reportDisconnected();
        host.idle();
        assertNull(deviceOfType(75));
    }
}

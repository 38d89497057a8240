package app.devicepower.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.vivo.devicepower.model.Device;
import com.vivo.penwrite.TorreRexService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.DeviceUtil;
import devices.DeviceManager;
import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class PencilHelperTest {
    private static Device pen() {
        int index = DeviceUtil.indexOfFirstType(DeviceManager.getInstance().getDevices(), 75);
        return index == -1 ? null : DeviceManager.getInstance().getDevice(index);
    }

    @Test
    public void penServiceLevelBecomesThePenDeviceUntilItDisconnects() throws Exception {
        Host host = new Host();
        host.bluetoothPermission(true);
        BluetoothDevice penDevice = host.connectBluetoothDevice("00:11:22:33:44:77", "Pen", 55);
        PackageInfo penApp = new PackageInfo();
        penApp.packageName = "com.vivo.penwrite";
        shadowOf(host.app.getPackageManager()).installPackage(penApp);
        TorreRexService penService = new TorreRexService(penDevice, 55, 0);
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.vivo.torrerex.service.TorreRexService").setPackage("com.vivo.penwrite"),
                new ComponentName("com.vivo.penwrite", "com.vivo.penwrite.TorreRexService"), penService);
        host.startService();
        host.send(6);
        assertEquals(55, pen().getPower());

        penService.reportLevel(54, 1);
        host.idle();
        assertEquals(54, pen().getPower());

        penService.reportDisconnected();
        host.idle();
        assertNull(pen());
    }
}

package app.devicepower.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.ParcelUuid;

import com.android.vivo.tws.vivotws.VivoTwsService;
import com.vivo.devicepower.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.DeviceUtil;
import devices.DeviceManager;
import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class TwsHelperTest {
    private static Device ofType(int type) {
        int index = DeviceUtil.indexOfFirstType(DeviceManager.getInstance().getDevices(), type);
        return index == -1 ? null : DeviceManager.getInstance().getDevice(index);
    }

    @Test
    public void earbudServiceLevelsBecomeTheEarbudDevices() throws Exception {
        Host host = new Host();
        host.bluetoothPermission(true);
        BluetoothDevice earbuds = host.connectBluetoothDevice("00:11:22:33:44:66", "My Earbuds", 60);
        shadowOf(earbuds).setUuids(new ParcelUuid[]{ParcelUuid.fromString("8486eb03-d102-11e1-9b23-00025b00a5a5")});
        VivoTwsService earbudService = new VivoTwsService(earbuds);
        ComponentName component = new ComponentName("com.android.vivo.tws.vivotws",
                "com.android.vivo.tws.vivotws.service.VivoAdapterService");
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, earbudService);
        host.startService();
        host.send(6);

        earbudService.reportLevels(70, 60, 50, 1);
        host.idle();
        assertEquals(70, ofType(50).getPower());
        assertTrue(ofType(50).isCharging());
        assertEquals(60, ofType(51).getPower());
        assertFalse(ofType(51).isCharging());
        assertEquals(50, ofType(52).getPower());
        assertEquals("My Earbuds", ofType(52).getName());

        earbudService.reportLevels(70, 60, -1, 0);
        host.idle();
        assertEquals(null, ofType(52));
        assertEquals(70, ofType(50).getPower());
    }
}

package app.devicepower.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        VivoTwsService earbudService = host.startEarbudService("00:11:22:33:44:66", "My Earbuds");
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

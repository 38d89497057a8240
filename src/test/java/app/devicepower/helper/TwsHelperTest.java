/*
 * An earbud service reports three levels and a last argument, and the test checks that they appear
 * as devices of types 50, 51 and 52. A later report with -1 in the third place removes the type 52
 * device and leaves type 50 at 70.
 */
package app.devicepower.helper;

import static launch.Host.deviceOfType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vivo.tws.vivotws.VivoTwsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launch.Host;

@RunWith(RobolectricTestRunner.class)
public class TwsHelperTest {
    @Test
    public void earbudServiceLevelsBecomeTheEarbudDevices() throws Exception {
        Host host = new Host();
        host.bluetoothPermission(true);
        VivoTwsService earbudService = host.startEarbudService("00:11:22:33:44:66", "My Earbuds");
        host.startService();
        host.send(6);

        // With 1 as the last argument, the type 50 device reports charging and type 51 does not,
        // and type 52 carries the name given to the earbud service.
        earbudService.reportLevels(70, 60, 50, 1);
        host.idle();
        assertEquals(70, deviceOfType(50).getPower());
        assertTrue(deviceOfType(50).isCharging());
        assertEquals(60, deviceOfType(51).getPower());
        assertFalse(deviceOfType(51).isCharging());
        assertEquals(50, deviceOfType(52).getPower());
        assertEquals("My Earbuds", deviceOfType(52).getName());

        earbudService.reportLevels(70, 60, -1, 0);
        host.idle();
        assertEquals(null, deviceOfType(52));
        assertEquals(70, deviceOfType(50).getPower());
    }
}

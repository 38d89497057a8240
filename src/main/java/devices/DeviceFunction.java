/*
 * Provides shared Function instances over Device values, chosen by kind. Kinds 0, 2, 4 and 6 map a
 * Device to its type, and every other kind returns the Device unchanged. Each argument is cast to
 * Device, so any other object throws ClassCastException.
 */
package devices;

import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.ui.LockScreenWidget_1_1;
import com.vivo.devicepower.ui.LockScreenWidget_2_1;

import java.util.function.Function;

public final class DeviceFunction implements Function {
    public static final DeviceFunction DEVICE_TYPE;
    public static final DeviceFunction IDENTITY;
    public static final DeviceFunction DEVICE_TYPE_2;
    public static final DeviceFunction LOCK_SCREEN_1;
    public static final DeviceFunction DEVICE_TYPE_3;
    public static final DeviceFunction LOCK_SCREEN_2;
    public static final DeviceFunction DEVICE_TYPE_4;
    public static final DeviceFunction IDENTITY_2;

    static {
        DEVICE_TYPE = new DeviceFunction(0);
        IDENTITY = new DeviceFunction(1);
        DEVICE_TYPE_2 = new DeviceFunction(2);
        LOCK_SCREEN_1 = new DeviceFunction(3);
        DEVICE_TYPE_3 = new DeviceFunction(4);
        LOCK_SCREEN_2 = new DeviceFunction(5);
        DEVICE_TYPE_4 = new DeviceFunction(6);
        IDENTITY_2 = new DeviceFunction(7);
    }

    /**
     * Set once at construction; any value outside 0 to 7 falls through the switch and acts as the
     * identity.
     */
    public final int kind;

    public DeviceFunction(int n) {
        this.kind = n;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.kind) {
            case 0: 
            case 2: 
            case 4: 
            case 6: {
                Device device = (Device)object;
                // The int from getType is boxed to an Integer because apply returns Object.
                return device.getType();
            }
            case 1: {
                Device device = (Device)object;
                return device;
            }
            case 3: {
                Device device = (Device)object;
                // The widget DEFAULT_VALUE only goes into a local; the result is the unchanged
                // device, as for kind 1.
                int n = LockScreenWidget_1_1.DEFAULT_VALUE;
                return device;
            }
            case 5: {
                Device device = (Device)object;
                int n = LockScreenWidget_2_1.DEFAULT_VALUE;
                return device;
            }
        }
        Device device = (Device)object;
        return device;
    }
}

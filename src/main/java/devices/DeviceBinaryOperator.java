/*
 * Provides shared BinaryOperator instances over Device values, chosen by kind. Every kind returns
 * its first argument, so when used as a merge function it keeps the earlier of two colliding
 * values.
 */
package devices;

import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.ui.LockScreenWidget_1_1;
import com.vivo.devicepower.ui.LockScreenWidget_2_1;

import java.util.function.BinaryOperator;

public final class DeviceBinaryOperator implements BinaryOperator {
    public static final DeviceBinaryOperator FIRST;
    public static final DeviceBinaryOperator LOCK_SCREEN_1;
    public static final DeviceBinaryOperator LOCK_SCREEN_2;
    public static final DeviceBinaryOperator DEFAULT;

    static {
        FIRST = new DeviceBinaryOperator(0);
        LOCK_SCREEN_1 = new DeviceBinaryOperator(1);
        LOCK_SCREEN_2 = new DeviceBinaryOperator(2);
        DEFAULT = new DeviceBinaryOperator(3);
    }

    public final int kind;

    public DeviceBinaryOperator(int n) {
        this.kind = n;
    }

    @Override
    public final Object apply(Object object, Object object2) {
        switch (this.kind) {
            case 0: {
                Device device = (Device)object;
                Device device2 = (Device)object2;
                return device;
            }
            case 1: {
                Device device = (Device)object;
                Device device3 = (Device)object2;
                int n = LockScreenWidget_1_1.DEFAULT_VALUE;
                return device;
            }
            case 2: {
                Device device = (Device)object;
                Device device4 = (Device)object2;
                int n = LockScreenWidget_2_1.DEFAULT_VALUE;
                return device;
            }
            default: 
        }
        Device device = (Device)object;
        Device device5 = (Device)object2;
        return device;
    }
}

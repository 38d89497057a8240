/*
 * Maps a device name or MAC address to the display alias of a connected bonded Bluetooth device,
 * checks whether the Bluetooth connect permission is held, and classifies a device as a
 * true-wireless earphone. Hidden BluetoothDevice methods are reached by reflection. Their Method
 * handles live in public static fields, so each lookup runs once and later calls reuse it.
 * Reflection failures are caught and logged, and the method then falls back to its input or to
 * false.
 */
package app.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

public class BluetoothUtils {
    private static final String TAG = "BluetoothUtils";
    /**
     * These service UUIDs are compared case-insensitively with the device's advertised UUIDs, and
     * a match with either one marks the device as a TWS earphone.
     */
    private static final String TWS_UUID_SPP_LEFT = "8486eb03-d102-11e1-9b23-00025b00a5a5";
    private static final String TWS_UUID_SPP_RIGHT = "8486eb04-d102-11e1-9b23-00025b00a5a5";
    public static Method getConnectionStateMethod;
    public static Method isTwsDeviceMethod;

    /**
     * Cached handle for the hidden isConnected(), filled on first use and reused by every later
     * call.
     */
    public static Method isConnectedMethod;

    /**
     * Returns the alias, or the name if the alias is empty, of the first connected bonded device
     * whose name equals deviceName or whose address equals mac. Otherwise deviceName comes back
     * unchanged. Example: deviceName "Buds" and a connected device named "Buds" with alias "My
     * Buds" give "My Buds". A missing adapter or an empty bonded set also returns the input.
     */
    @SuppressLint("MissingPermission")
    public static String getConnectedAliasOrName(String deviceName, String mac) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return deviceName;
        }
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        if (devices == null || devices.size() <= 0) {
            return deviceName;
        }
        for (BluetoothDevice device : devices) {
            try {
                if (isConnectedMethod == null) {
                    isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                }
                isConnectedMethod.setAccessible(true);

                boolean isConnected = (boolean) isConnectedMethod.invoke(device);
                if (isConnected) {
                    String tempName = device.getName();
                    String tempAlias = ReflectionUtil.getDeviceAlias(device);
                    String tempAddress = device.getAddress();
                    DevicePowerUtils.logDebug(TAG, "getConnectedBTDeviceAliasFromDeviceName" + " temp Name: " + tempName + ",alias:" + tempAlias);
                    if (TextUtils.equals(deviceName, tempName) || TextUtils.equals(tempAddress, mac)) {
                        // The break makes the first match win, so later bonded devices are not
                        // examined.
                        deviceName = TextUtils.isEmpty(tempAlias) ? tempName : tempAlias;
                        break;
                    }
                }
            } catch (Exception e) {
                // A failure on one device is only logged, and the loop goes on to the next bonded
                // device.
                DevicePowerUtils.logError(TAG, "getConnectedBTDeviceAliasFromDeviceNameOrMac failed");
            }
        }
        return deviceName;
    }

    /**
     * API 30 and below have no runtime BLUETOOTH_CONNECT permission, so it counts as granted. From
     * API 31 the package manager is asked, and 0 (PERMISSION_GRANTED) means held. The check names
     * a fixed package rather than the context's own. A null context or any exception gives false.
     */
    public static boolean hasBluetoothConnectPermission(Context context) {
        if (Build.VERSION.SDK_INT <= 30) {
            return true;
        }

        if (context == null || context.getApplicationContext() == null) {
            return false;
        }

        try {
            return context.getApplicationContext().getPackageManager().checkPermission("android.permission.BLUETOOTH_CONNECT", "com.vivo.devicepower") == 0;
        } catch (Exception e) {
            DevicePowerUtils.logErrorThrowable(TAG, "getPackageManager().checkPermission failed ->", e);
            return false;
        }

    }

    /**
     * Works in two stages. First it checks the advertised service UUIDs. Only if none match does
     * it use the hidden isTwsDevice() result, which counts only when the device name also starts
     * with one of two fixed prefixes. A null UUID array or a null name fails its stage, and a
     * reflection failure returns false.
     */
    public static boolean isTwsEarphone(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        ParcelUuid[] parcelUuids = device.getUuids();
        boolean isNormalTwsDevice = false;
        if (parcelUuids != null) {
            for (ParcelUuid parcelUuid : parcelUuids) {
                UUID uuid = parcelUuid.getUuid();
                if (TWS_UUID_SPP_LEFT.equalsIgnoreCase(uuid.toString()) || TWS_UUID_SPP_RIGHT.equalsIgnoreCase(uuid.toString())) {
                    isNormalTwsDevice = true;
                    break;
                }
            }
        }
        if (isNormalTwsDevice) {
            return true;
        } else {
            try {
                if (isTwsDeviceMethod == null) {
                    isTwsDeviceMethod = BluetoothDevice.class.getMethod("isTwsDevice");
                }
                String deviceName = device.getName();
                if ((Boolean) isTwsDeviceMethod.invoke(device)) {
                    if (deviceName != null && (deviceName.startsWith("vivo") || deviceName.startsWith("iQOO"))) {
                        return true;
                    }
                }
                return false;

            } catch (Exception e) {
                DevicePowerUtils.logDebugThrowable(TAG, "isTwsDevice", e);
                return false;
            }
        }
    }
}

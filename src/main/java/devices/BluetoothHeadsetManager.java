/*
 * Keeps one shared manager that obtains the Bluetooth headset profile proxy and decides whether a
 * device should be shown, plus static helpers that compare devices and build Device records.
 * getInstance creates the instance from the application context, and the constructor requests the
 * headset proxy at once. HeadsetServiceListener then sets mHeadset when the service connects and
 * clears it when it disconnects. isPencilShowable and isTwsShowable filter devices by their
 * advertised names, and createDevice turns raw power and charging numbers into a Device.
 */
package devices;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.devicepower.model.Device;

import app.device.AppUtil;
import app.device.BluetoothUtils;
import app.device.DevicePowerUtils;
import device.tws.IVivoTws;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class BluetoothHeadsetManager {
    /**
     * Double-checked locking singleton; volatile makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static volatile BluetoothHeadsetManager mInstance;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothDevice mConnectedDevice;
    public Method getMetadataMethod;
    public Method getBatteryLevelMethod;
    /**
     * Set by HeadsetServiceListener; null until the headset service connects and again after it
     * disconnects.
     */
    public BluetoothHeadset mHeadset;
    public Method isConnectedMethod;
    public HeadsetServiceListener mListener;
    /**
     * True while a proxy request is pending or has been met, so initProfileProxy never asks twice;
     * only onServiceDisconnected resets it.
     */
    public boolean mProxyRequested;
    public IVivoTws mTwsService;
    public Method getActiveDeviceMethod;

    public BluetoothHeadsetManager(Context context) {
        this.mProxyRequested = false;
        initProfileProxy(context);
    }

    public static BluetoothHeadsetManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BluetoothHeadsetManager.class) {
                if (mInstance == null) {
                    mInstance = new BluetoothHeadsetManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns false for a null device or name, and for any name containing "vivo Pencil" or "iQOO
     * Pencil". Every other name returns true. The first check catches pencil names without "dfu"
     * and the second those with it, so "vivo Pencil dfu" is hidden too.
     */
    @SuppressLint("MissingPermission")
    public boolean isPencilShowable(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return false;
        }
        if (bluetoothDevice.getName() == null) {
            return false;
        }
        String name = bluetoothDevice.getName();
        boolean isPencil = name != null && (name.contains("vivo Pencil") || name.contains("iQOO Pencil")) && !name.contains("dfu");
        if (!isPencil) {
            String dfuName = bluetoothDevice.getName();
            if (dfuName != null && (dfuName.contains("vivo Pencil") || dfuName.contains("iQOO Pencil")) && dfuName.contains("dfu")) {
                isPencil = true;
            } else {
                isPencil = false;
            }
        }
        DevicePowerUtils.logDebug("BluetoothManager", "isAllowPencilToShow is acme pen not show: " + isPencil);
        return !isPencil;
    }

    /**
     * Decides in order: a null device or name gives false; a TWS-named device gives true when the
     * TWS app is not installed; a device BluetoothUtils reports as a TWS earphone gives false;
     * otherwise the result is true unless the name has "vivo TWS" or "iQOO TWS". So "iQOO TWS 1",
     * with the app installed and not reported as an earphone, returns false.
     */
    @SuppressLint("MissingPermission")
    public boolean isTwsShowable(Context context, BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return false;
        }
        boolean isTwsInstalled = AppUtil.isAppInstalled(context, "com.android.vivo.tws.vivotws");
        DevicePowerUtils.logDebug("BluetoothManager", "isTwsInstall: " + isTwsInstalled);
        String name = bluetoothDevice.getName();
        if (name == null) {
            return false;
        }
        if (!isTwsInstalled && (name.contains("vivo TWS") || name.contains("iQOO TWS"))) {
            return true;
        }
        // mTwsService only feeds the debug line below. A RemoteException from it is logged and the
        // method goes on to the name check.
        try {
            if (this.mTwsService != null) {
                DevicePowerUtils.logDebug("BluetoothManager", "mTwsService.isGetInfoFromEarBud(device): " + this.mTwsService.isDeviceConnected(bluetoothDevice));
            }
            DevicePowerUtils.logDebug("BluetoothManager", "BluetoothUtils.isTwsDevice(device): " + BluetoothUtils.isTwsEarphone(bluetoothDevice));
            if (BluetoothUtils.isTwsEarphone(bluetoothDevice)) {
                return false;
            }
        } catch (RemoteException e) {
            DevicePowerUtils.logErrorThrowable("BluetoothManager", "isAllowTwsToShow: check isGetInfoFromEarBud failed", e);
        }
        boolean isTwsName = name.contains("vivo TWS") || name.contains("iQOO TWS");
        DevicePowerUtils.logDebug("BluetoothManager", "device name contains acme_tws or zeta_tws: " + isTwsName);
        return !isTwsName;
    }

    /**
     * Requests the proxy at most once until the service disconnects. The proxy arrives later in
     * HeadsetServiceListener, so mHeadset is still null right after this call. Without an adapter
     * the flag stays set and no request is made.
     */
    public final void initProfileProxy(Context context) {
        if (this.mHeadset == null && !this.mProxyRequested) {
            this.mProxyRequested = true;
            this.mBluetoothAdapter = ((BluetoothManager) context.getApplicationContext().getSystemService("bluetooth")).getAdapter();
            if (this.mListener == null) {
                this.mListener = new HeadsetServiceListener(this);
            }
            BluetoothAdapter bluetoothAdapter = this.mBluetoothAdapter;
            if (bluetoothAdapter != null) {
                // Profile id 1 is BluetoothProfile.HEADSET, the same id the listener checks.
                bluetoothAdapter.getProfileProxy(context, this.mListener, 1);
            }
        }
    }

    /**
     * Holds the manager weakly so the listener, which the system keeps, does not keep the manager
     * alive; callbacks do nothing once the manager has been collected.
     */
    public static class HeadsetServiceListener implements BluetoothProfile.ServiceListener {
        public final WeakReference<BluetoothHeadsetManager> mManagerRef;

        public HeadsetServiceListener(BluetoothHeadsetManager bluetoothHeadsetManager) {
            this.mManagerRef = new WeakReference<>(bluetoothHeadsetManager);
        }

        @Override
        public void onServiceConnected(int profileId, BluetoothProfile bluetoothProfile) {
            BluetoothHeadsetManager bluetoothHeadsetManager = this.mManagerRef.get();
            if (bluetoothHeadsetManager == null) {
                return;
            }
            if (profileId == 1 && (bluetoothProfile instanceof BluetoothHeadset)) {
                bluetoothHeadsetManager.mHeadset = (BluetoothHeadset) bluetoothProfile;
            }
        }

        @Override
        public void onServiceDisconnected(int profileId) {
            BluetoothHeadsetManager bluetoothHeadsetManager = this.mManagerRef.get();
            if (bluetoothHeadsetManager == null) {
                return;
            }
            if (profileId == 1) {
                bluetoothHeadsetManager.mHeadset = null;
                // Clearing the flag lets a later initProfileProxy call request the proxy again.
                bluetoothHeadsetManager.mProxyRequested = false;
            }
        }
    }

    /**
     * Devices match when their address strings are equal; a null second device never matches, and
     * TextUtils.equals treats two null addresses as equal.
     */
    public static boolean isSameDevice(BluetoothDevice bluetoothDevice, BluetoothDevice otherDevice) {
        if (otherDevice == null) {
            return false;
        }
        return TextUtils.equals(bluetoothDevice.getAddress(), otherDevice.getAddress());
    }

    /**
     * Builds a connected Device; mode is 1 above 15 percent power and 2 at or below, so power 15
     * gives mode 2 and power 16 gives mode 1.
     */
    public static Device createDevice(String mac, String name, int power, int type, int chargingState, int priority) {
        boolean charging;
        Device device = new Device();
        device.setConnected(true);
        device.setMac(mac);
        device.setName(name);
        device.setPower(power);
        device.setMode(power > 15 ? 1 : 2);
        device.setType(type);
        // Each type is charging only for its own chargingState values: 60 for 1, 3 or 7; 61 for 2,
        // 3 or 7; 62 for 4, 5, 6 or 7; any other type is never charging. State 3, for example,
        // marks types 60 and 61 as charging but not 62.
        switch (type) {
            case 60:
                if (chargingState != 1 && chargingState != 3 && chargingState != 7) {
                    charging = false;
                } else {
                    charging = true;
                }
                break;
            case 61:
                if (chargingState != 2 && chargingState != 3 && chargingState != 7) {
                    charging = false;
                } else {
                    charging = true;
                }
                break;
            case 62:
                if (chargingState != 4 && chargingState != 5 && chargingState != 6 && chargingState != 7) {
                    charging = false;
                } else {
                    charging = true;
                }
                break;
            default:
                charging = false;
                break;
        }
        device.setCharging(charging);
        device.setPriority(priority);
        return device;
    }
}

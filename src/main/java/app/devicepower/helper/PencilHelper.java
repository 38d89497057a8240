/*
 * Tracks a stylus reached through a bound pen service and mirrors its battery state into the
 * shared DeviceManager list as an entry of type 75. Bluetooth on and off broadcasts drive
 * bindPenService and unbindPenService. Once the service connects, its binder becomes penService
 * and two listeners are registered; their callbacks either refresh the entry through
 * updatePenDevice or drop it through removePenDevices. penConnected, shared by the connection
 * callbacks and the bind and unbind methods, keeps binding and unbinding from repeating, and
 * updatePenDevice and unbindPenService finish with sendUpdateViewMessage.
 */
package app.devicepower.helper;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.device.BluetoothUtils;
import app.device.BroadcastReceiverCompat;
import app.device.DeviceUtil;
import app.device.DevicePowerUtils;

import torrerex.TorreRexCallback;
import torrerex.OnPenBatteryListener;
import torrerex.OnPenConnectListener;

import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.service.BaseDeviceHelper;

import devices.DeviceManager;

/**
 * @Description: 触控笔设备帮助类
 */
public class PencilHelper extends BaseDeviceHelper {
    static final String LABEL = "vivoPencilHelper";
    /**
     * Set true when the service connects or a listener reports a connected pen; cleared on
     * disconnect, on a failed remote call during setup and on unbind.
     */
    public boolean penConnected;
    public PenBluetoothReceiver bluetoothReceiver;
    public TorreRexCallback penService;
    /**
     * Battery listener registered with the pen service; each callback reads penService, which
     * onServiceDisconnected clears only after unregistering this listener.
     */
    public OnPenBatteryListener penListener = new BatteryHolder() {
        public void onConnectStateChanged(int state) throws RemoteException {
            DevicePowerUtils.logDebug(LABEL, "onConnectStateChanged state->" + state);
            // States 2 and 3 both count as connected and re-read level and status from the
            // service; any other state removes every pen entry without sending a view update.
            if (state == 2 || state == 3) {
                penConnected = true;
                BluetoothDevice device = penService.getDevice();
                if (device != null) {
                    int batteryLevel = penService.getBatteryLevel();
                    int penStatus = penService.getBatteryStatus();
                    updatePenDevice(PencilHelper.this, device, batteryLevel, penStatus);
                }
            } else {
                removePenDevices();
            }
        }

        // Uses the level and status passed in rather than re-reading them; a null device from the
        // service drops the update.
        public void onBatteryLevelChanged(int penLevel, int penStatus) throws RemoteException {
            DevicePowerUtils.logDebug(LABEL, "onBatteryLevelChanged: penLevel->" + penLevel + ",penStatus->" + penStatus);
            BluetoothDevice device = penService.getDevice();
            if (device != null) {
                updatePenDevice(PencilHelper.this, device, penLevel, penStatus);
            }
        }
    };
    public OnPenConnectListener penStateListener = new ConnectHolder() {
        public void onPenConnectStateChange(int penStatus) throws RemoteException {
            DevicePowerUtils.logDebug(LABEL, "onPenConnectStateChange penStatus->" + penStatus);
            // Unlike the battery listener, only state 2 counts as connected here; state 3 removes
            // the pen entries.
            if (penStatus == 2) {
                BluetoothDevice device = penService.getDevice();
                if (device != null) {
                    int batteryLevel = penService.getBatteryLevel();
                    int penStatus1 = penService.getBatteryStatus();
                    updatePenDevice(PencilHelper.this, device, batteryLevel, penStatus1);
                }
            } else {
                removePenDevices();
            }
        }
    };
    /**
     * The listener stubs hand their callbacks to the helper through outer.
     */
    public class BatteryHolder extends OnPenBatteryListener.BatteryListenerStub {
        public final PencilHelper outer = PencilHelper.this;
    }

    public class ConnectHolder extends OnPenConnectListener.ConnectListenerStub {
        public final PencilHelper outer = PencilHelper.this;
    }

    public BluetoothAdapter bluetoothAdapter;
    public int penLevel;
    public int penStatus;
    public DeviceManager penRepository;
    public Device penDevice;

    public Context context;

    public PencilHelper(Context context) {
        this.context = context.getApplicationContext();
        DevicePowerUtils.logDebug(LABEL, "VivoPencilHelper construct");
    }

    /**
     * onServiceConnected wraps the binder, registers both listeners and seeds the pen entry;
     * onServiceDisconnected unregisters them and drops penService.
     */
    public final ServiceConnection penConnection = new ServiceConnection() {
        @SuppressLint("MissingPermission")
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Set before the binder is checked, so even a null binder makes bindPenService return
            // early until a disconnect or unbind clears the flag.
            penConnected = true;
            TorreRexCallback callback;
            if (service == null) {
                callback = null;
            } else {
                // An in-process binder yields its local object; otherwise calls go through the
                // generated Proxy over the binder.
                IInterface localInterface = service.queryLocalInterface("com.vivo.torrerex.ITorreRexCallback");
                callback = localInterface instanceof TorreRexCallback
                        ? (TorreRexCallback) localInterface
                        : new TorreRexCallback.Stub.Proxy(service);
            }
            penService = callback;
            DevicePowerUtils.logDebug(LABEL, "onServiceConnected: penService:" + penService);
            if (penService == null) {
                return;
            }
            try {
                penService.registerConnectListener(penStateListener);
                penService.registerBatteryListener(penListener);
                BluetoothDevice device = penService.getDevice();
                DevicePowerUtils.logDebug(LABEL, "getConnectedPen(): " + device);
                // A connected pen seeds penLevel, penStatus and the entry; no connected pen clears
                // any stale type 75 entries.
                if (device != null) {
                    penLevel = penService.getBatteryLevel();
                    penStatus = penService.getBatteryStatus();
                    updatePenDevice(PencilHelper.this, device, penLevel, penStatus);
                } else {
                    removePenDevices();
                }
            } catch (RemoteException e) {
                // Any remote failure during setup marks the pen as not connected, which lets a
                // later bindPenService try again.
                penConnected = false;
                DevicePowerUtils.logDebugThrowable(LABEL, "failed: ", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // penConnected is cleared first, so even if unregistering throws, the next
            // Bluetooth-on broadcast can bind again.
            penConnected = false;
            try {
                if (penService != null) {
                    penService.unregisterConnectListener(penStateListener);
                    penService.unregisterBatteryListener(penListener);
                    penService = null;
                }
            } catch (RemoteException e) {
                DevicePowerUtils.logDebugThrowable(LABEL, "failed:  ", e);
            }
        }
    };

    public class PenBluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || intent.getAction() == null) {
                return;
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing EXTRA_STATE defaults to STATE_OFF and so unbinds; transitional states
                // such as turning on or off fall to the empty default.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                DevicePowerUtils.logDebug(LABEL, "onReceive bluetoothState: " + bluetoothState);
                switch (bluetoothState) {
                    case BluetoothAdapter.STATE_OFF:
                        unbindPenService();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bindPenService();
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Binds by action plus package so only that package's service matches. The guard reads
     * penConnected, which onServiceConnected sets, not this method.
     */
    public final void bindPenService() {
        if (penConnected) return;
        Intent intent = new Intent();
        intent.setAction("com.vivo.torrerex.service.TorreRexService");
        intent.setPackage("com.vivo.penwrite");
        try {
            if (context != null) {
                // Neither a false return nor a caught exception changes any field, so the next
                // STATE_ON broadcast tries again.
                context.bindService(intent, penConnection, Context.BIND_AUTO_CREATE);
            }
            DevicePowerUtils.logDebug(LABEL, "bind Tws Service ");
        } catch (Exception e) {
            DevicePowerUtils.logError(LABEL, "bind service failed");
        }
    }

    public final void unbindPenService() {
        DevicePowerUtils.logDebug(LABEL, "unbindService");
        // Does nothing unless penConnected is set. If unbindService throws, the flag is still
        // cleared and the pen entries removed, and the view update comes after the removal so it
        // shows the emptied list.
        if (penConnected) {
            try {
                if (context != null) {
                    context.unbindService(penConnection);
                }
            } catch (Exception e) {
                DevicePowerUtils.logDebug(LABEL, "unbindService setTwsNotifier null failed.e->" + e);
            }
            penConnected = false;
            removePenDevices();
            sendUpdateViewMessage();
        }
    }

    /**
     * Static and given the helper explicitly so the anonymous listeners can pass
     * PencilHelper.this. If the list already holds a type 75 entry, helper.penDevice switches to
     * that object; otherwise the helper's own Device, created on first use, is tagged 75.
     */
    public static void updatePenDevice(PencilHelper helper, BluetoothDevice device, int penLevel, int penStatus) {
        if (device == null) return;
        String name;
        String address;
        if (helper.penDevice == null) {
            helper.penDevice = new Device();
        }
        if (helper.penRepository == null) {
            helper.penRepository = DeviceManager.getInstance();
        }
        int penIndex = DeviceUtil.indexOfFirstType(helper.penRepository.getDevices(), 75);
        DevicePowerUtils.logDebug(LABEL, "init: penIndex->" + penIndex);
        if (penIndex != -1) {
            helper.penDevice = helper.penRepository.getDevices().get(penIndex);
        } else {
            helper.penDevice.setType(75);
        }
        // Only status 1 counts as charging. The shown name comes from getConnectedAliasOrName,
        // which receives both the Bluetooth name and the MAC.
        helper.penDevice.setCharging(penStatus == 1);
        name = device.getName();
        address = device.getAddress();
        helper.penDevice.setMac(address);
        helper.penDevice.setPower(penLevel);
        helper.penDevice.setName(BluetoothUtils.getConnectedAliasOrName(name, address));
        // Strictly above 15 gives mode 1: level 16 gives 1, while 15 or lower gives 2.
        if (penLevel > 15) {
            helper.penDevice.setMode(1);
        } else {
            helper.penDevice.setMode(2);
        }
        DevicePowerUtils.logDebug(LABEL, "handlePenLevelChange: " + helper.penDevice);
        // The entry goes to addDevice whether it was found in the list or newly tagged, and the
        // view update follows.
        helper.penRepository.addDevice(helper.penDevice);
        helper.sendUpdateViewMessage();
    }

    /**
     * Searches again after every removal because removing an entry shifts later indexes; the loop
     * ends only when no type 75 entry is left. No view update is sent here; unbindPenService sends
     * one after calling this.
     */
    public final void removePenDevices() {
        int penIndex;
        if (penRepository == null) {
            penRepository = DeviceManager.getInstance();
        }
        penIndex = DeviceUtil.indexOfFirstType(penRepository.getDevices(), 75);
        DevicePowerUtils.logDebug(LABEL, "removePen: penIndex->" + penIndex);
        while (penIndex != -1) {
            Device earbudDevice = penRepository.getDevices().get(penIndex);
            penRepository.removeDevice(earbudDevice);
            penIndex = DeviceUtil.indexOfFirstType(penRepository.getDevices(), 75);
        }
    }

    /**
     * bluetoothReceiver is nulled only after a successful unregister, so a failed attempt leaves
     * it set for another try.
     */
    public final void unregisterPenReceiver() {
        try {
            if (bluetoothReceiver != null && context != null) {
                BroadcastReceiverCompat.unregisterReceiverCompat(context, bluetoothReceiver);
                bluetoothReceiver = null;
            }
        } catch (Exception e) {
            DevicePowerUtils.logError(LABEL, "onInactive: unregisterReceiver failed.");
        }
    }
}

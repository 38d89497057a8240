/*
 * Connects to a TWS earbud service and keeps left bud, right bud and box entries, of types 50, 51
 * and 52, in the shared DeviceManager. bindTwsService binds with a fresh TwsCallback;
 * onServiceConnected wraps the binder, publishes it to BluetoothHeadsetManager, registers the
 * notifier and clears the entries when the service reports -1 for all three values it reads.
 * Bluetooth broadcasts and TwsContentObserver drive binding and unbinding, and bound limits
 * unbindService to calls after a bind. updateTwsDevices applies a remote device's connect state to
 * the three cached Device objects.
 */
package app.devicepower.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import app.device.BroadcastReceiverCompat;
import app.device.DeviceUtil;
import app.device.DevicePowerUtils;
import app.device.ReflectionUtil;

import com.vivo.devicepower.model.Device;
import com.vivo.devicepower.service.BaseDeviceHelper;

import devices.BluetoothHeadsetManager;
import devices.DeviceManager;

import device.tws.IVivoTws;
import device.tws.IVivoTwsNotifier;

public class TwsHelper extends BaseDeviceHelper {
    static final String LABEL = "VivoTwsHelper";
    public final DeviceManager repository;
    public ContentResolver contentResolver;
    public TwsBluetoothReceiver receiver;
    public ContentObserver contentObserver;
    /**
     * getDefaultAdapter returns null on hardware without Bluetooth.
     */
    public BluetoothAdapter bluetoothAdapter;
    public IVivoTws twsService;
    public Device leftEarBud;
    public Device rightEarBud;
    public Device boxDevice;
    public Context context;
    /**
     * Replaced on every bindTwsService call and cleared on unbind; this is the object registered
     * with the service.
     */
    public TwsCallback notifier;
    public HandlerThread workerThread;
    public Handler handler2;
    /**
     * True from a successful bindService call until unbind. unbindTwsService calls
     * unbindService only while this is true.
     */
    public boolean bound = false;

    public TwsHelper(Context context, DeviceManager repository) {
        DevicePowerUtils.logDebug(LABEL, "VivoTwsHelper construct");
        this.context = context.getApplicationContext();
        this.repository = repository;
        this.receiver = new TwsBluetoothReceiver();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            IVivoTws tws;
            if (iBinder == null) {
                tws = null;
            } else {
                // An in-process binder yields its local IVivoTws; otherwise calls go through the
                // generated Proxy over the binder.
                IInterface localInterface = iBinder.queryLocalInterface("com.android.vivo.tws.vivotws.IVivoTws");
                tws = localInterface instanceof IVivoTws
                        ? (IVivoTws) localInterface
                        : new IVivoTws.Stub.Proxy(iBinder);
            }
            twsService = tws;
            // unbindTwsService clears this shared copy too; onServiceDisconnected leaves it in
            // place.
            BluetoothHeadsetManager.getInstance(context).mTwsService = twsService;
            DevicePowerUtils.logDebug(LABEL, "onServiceConnected mTwService->" + twsService);
            try {
                if (twsService != null) {
                    // If registerNotifier throws, the outer catch skips the reads, so bound is not
                    // set here.
                    twsService.registerNotifier(notifier);
                    try {
                        // Set before the reads, so a failed battery read still counts as bound.
                        bound = true;
                        int leftEarBudBattery = twsService.getState();
                        int rightEarBudBattery = twsService.getStatus();
                        int boxBattery = twsService.getVersion();
                        DevicePowerUtils.logDebug(LABEL, "leftEarBudBattery: " + leftEarBudBattery
                                + ",rightEarBudBattery:" + rightEarBudBattery + ",boxBattery:" + boxBattery);
                        // Entries are removed only when all three reads return -1; for example -1,
                        // 80, -1 keeps them. No view update is sent from here.
                        if (leftEarBudBattery == -1 && rightEarBudBattery == -1 && boxBattery == -1) {
                            removeEarBuds();
                        }
                    } catch (Exception e) {
                        DevicePowerUtils.logDebug(LABEL, "getBattery failed");
                    }
                }
            } catch (Exception e) {
                DevicePowerUtils.logDebug(LABEL, "setTwsNotifier failed");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The binding stays in place, so a later unbindTwsService still calls unbindService.
            twsService = null;
            DevicePowerUtils.logDebug(LABEL, "onServiceDisconnected mTwService->" + twsService);
            // All three types are dropped whether or not any were present, then the view is
            // refreshed.
            repository.removeDevicesByType(50);
            repository.removeDevicesByType(51);
            repository.removeDevicesByType(52);
            DevicePowerUtils.logDebug(LABEL, "onServiceDisconnected: removeDevice");
            sendUpdateViewMessage();
        }
    };


    /**
     * Notifier stub passed to registerNotifier; it holds this helper in helper.
     */
    public class TwsCallback extends IVivoTwsNotifier.Stub {
        public final TwsHelper helper = TwsHelper.this;
    }

    /**
     * Static and given the helper explicitly; does nothing while twsService is null. The shown
     * name is the alias when non-empty and otherwise the Bluetooth name: an empty alias and the
     * name Buds give Buds.
     */
    public static void updateTwsDevices(TwsHelper helper, BluetoothDevice remoteDevice,
                                        boolean connected) throws RemoteException {
        if (helper.twsService != null) {
            DevicePowerUtils.logDebug(LABEL, "onRemoteDeviceStatusChange status->" + connected);
            String alias = ReflectionUtil.getDeviceAlias(remoteDevice);
            String name = remoteDevice.getName();
            String finalDeviceName = (TextUtils.isEmpty(alias) ? name : alias);
            if (connected) {
                // For each cached part that exists, the type is set, a stored entry found by
                // indexOfDevice is passed to setDeviceValue, then the shared name and a fixed id
                // are applied: 4 left, 5 right, 6 box. This branch neither adds to repository nor
                // sends a view update.
                if (helper.leftEarBud != null) {
                    helper.leftEarBud.setType(50);
                    int leftIndex = DeviceUtil.indexOfDevice(helper.repository.getDevices(), helper.leftEarBud);
                    if (leftIndex != -1) {
                        Device oldDevice = helper.repository.getDevice(leftIndex);
                        helper.leftEarBud.setDeviceValue(oldDevice);
                    }
                    helper.leftEarBud.setName(finalDeviceName);
                    helper.leftEarBud.setId(4);
                }
                if (helper.rightEarBud != null) {
                    helper.rightEarBud.setType(51);
                    int rightIndex = DeviceUtil.indexOfDevice(helper.repository.getDevices(), helper.rightEarBud);
                    if (rightIndex != -1) {
                        Device oldDevice = helper.repository.getDevice(rightIndex);
                        helper.rightEarBud.setDeviceValue(oldDevice);
                    }
                    helper.rightEarBud.setName(finalDeviceName);
                    helper.rightEarBud.setId(5);
                }
                if (helper.boxDevice != null) {
                    helper.boxDevice.setType(52);
                    int boxIndex = DeviceUtil.indexOfDevice(helper.repository.getDevices(), helper.boxDevice);
                    if (boxIndex != -1) {
                        Device oldDevice = helper.repository.getDevice(boxIndex);
                        helper.boxDevice.setDeviceValue(oldDevice);
                    }
                    helper.boxDevice.setName(finalDeviceName);
                    helper.boxDevice.setId(6);
                }
            } else {
                // Disconnect drops every entry of the three types, including ones not built from
                // remoteDevice.
                helper.repository.removeDevicesByType(50);
                helper.repository.removeDevicesByType(51);
                helper.repository.removeDevicesByType(52);
                DevicePowerUtils.logDebug(LABEL, "onRemoteDeviceStatusChange: removeDevice");
                DevicePowerUtils.logDebug(LABEL, "onRemoteDeviceStatusChange: MSG_UPDATE_WIDGET_VIEW");
                helper.sendUpdateViewMessage();
            }
        }
    }

    public class TwsBluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || intent.getAction() == null) {
                return;
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing EXTRA_STATE defaults to STATE_OFF and so unbinds; transitional states
                // fall to the empty default.
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                DevicePowerUtils.logDebug(LABEL, "onReceive bluetoothState: " + bluetoothState);
                switch (bluetoothState) {
                    case BluetoothAdapter.STATE_OFF:
                        unbindTwsService();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bindTwsService();
                        break;
                    default:
                }
            }
        }
    }

    /**
     * There is no bound check, so each call makes a new notifier and issues another bindService.
     * bound is set only when bindService returns true; a false return or an exception leaves it as
     * it was.
     */
    public final void bindTwsService() {
        notifier = new TwsCallback();
        Intent intent = new Intent();
        // An explicit component names one exact service class in that package, so no other service
        // can answer this intent.
        ComponentName componentName = new ComponentName("com.android.vivo.tws.vivotws",
                "com.android.vivo.tws.vivotws.service.VivoAdapterService");
        intent.setComponent(componentName);
        try {
            if (context != null) {
                if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                    bound = true;
                }
            }
            DevicePowerUtils.logDebug(LABEL, "bind Tws Service ");
        } catch (Exception e) {
            DevicePowerUtils.logError(LABEL, "bind service failed");
        }
    }

    public final void unbindTwsService() {
        DevicePowerUtils.logDebug(LABEL, "unbindService");
        try {
            // unbindService runs only while bound, and the flag is cleared only after it returns.
            // Explicit unbinding does not trigger onServiceDisconnected, so twsService is normally
            // still set here and is told to drop its notifier next.
            if (context != null && bound) {
                context.unbindService(serviceConnection);
                bound = false;
            }
            if (twsService != null) {
                twsService.registerNotifier(null);
            }
        } catch (Exception e) {
            DevicePowerUtils.logDebug(LABEL, "unbindService setTwsNotifier null failed.e->" + e);
        }
        // Runs even when the calls above threw: the service references and notifier are cleared
        // and the view refreshed.
        twsService = null;
        notifier = null;
        BluetoothHeadsetManager.getInstance(context).mTwsService = null;
        sendUpdateViewMessage();
    }

    /**
     * Removes every entry of type 50, then 51, then 52, searching again after each removal because
     * indexes shift; sends no view update.
     */
    public final void removeEarBuds() {
        int leftEarBudIndex = DeviceUtil.indexOfFirstType(repository.getDevices(), 50);
        DevicePowerUtils.logDebug(LABEL, "removeEarBud: leftEarIndex->" + leftEarBudIndex);
        while (leftEarBudIndex != -1) {
            Device device1 = repository.getDevice(leftEarBudIndex);
            repository.removeDevice(device1);
            leftEarBudIndex = DeviceUtil.indexOfFirstType(repository.getDevices(), 50);
        }
        int rightEarBudIndex = DeviceUtil.indexOfFirstType(repository.getDevices(), 51);
        DevicePowerUtils.logDebug(LABEL, "removeEarBud: rightEarIndex->" + rightEarBudIndex);
        while (rightEarBudIndex != -1) {
            Device device1 = repository.getDevice(rightEarBudIndex);
            repository.removeDevice(device1);
            rightEarBudIndex = DeviceUtil.indexOfFirstType(repository.getDevices(), 51);
        }
        int boxIndex = DeviceUtil.indexOfFirstType(repository.getDevices(), 52);
        DevicePowerUtils.logDebug(LABEL, "removeEarBud: boxIndex->" + boxIndex);
        while (boxIndex != -1) {
            Device device1 = repository.getDevice(boxIndex);
            repository.removeDevice(device1);
            boxIndex = DeviceUtil.indexOfFirstType(repository.getDevices(), 52);
        }
    }

    /**
     * receiver is nulled only after a successful unregister, so a failed attempt leaves it set for
     * another try.
     */
    public final void unregisterTwsReceiver() {
        try {
            if (receiver != null && context != null) {
                BroadcastReceiverCompat.unregisterReceiverCompat(context, receiver);
                receiver = null;
            }
        } catch (Exception e) {
            DevicePowerUtils.logError(LABEL, "onInactive: unregisterReceiver failed.");
        }
    }
}

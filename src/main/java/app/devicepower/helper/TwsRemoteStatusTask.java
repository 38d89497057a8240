/*
 * Runnable that carries one remote headset status change (callback, device, connected flag) and,
 * when run, passes it with the callback's helper to TwsHelper.updateTwsDevices; a RemoteException
 * from that call is logged and not rethrown.
 */
package app.devicepower.helper;

import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;

import app.device.DevicePowerUtils;

public final class TwsRemoteStatusTask implements Runnable {
    public final TwsHelper.TwsCallback parent;
    public final BluetoothDevice device;
    public final boolean connected;

    public TwsRemoteStatusTask(TwsHelper.TwsCallback twsCallback, BluetoothDevice bluetoothDevice, boolean connected) {
        this.parent = twsCallback;
        this.device = bluetoothDevice;
        this.connected = connected;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            TwsHelper.updateTwsDevices(this.parent.helper, this.device, this.connected);
        } catch (RemoteException e) {
            DevicePowerUtils.logErrorThrowable("VivoTwsHelper", "onRemoteDeviceStatusChange: e", e);
        }
    }
}

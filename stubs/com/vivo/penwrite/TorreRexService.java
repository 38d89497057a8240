// Stand-in for the phone maker's pen service (package com.vivo.penwrite, action
// com.vivo.torrerex.service.TorreRexService), which only its phones have. It answers through the
// app's own TorreRexCallback interface with the pen and level a run gives it: the app reads
// transaction 22 as the pen's level and 19 as its charge status, and so does this service. It
// tells the registered listeners the way the service does: battery transaction 1 (pen, level,
// status) and connect transaction 2 (address) when the pen goes.
package com.vivo.penwrite;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import torrerex.OnPenBatteryListener;
import torrerex.OnPenConnectListener;
import torrerex.TorreRexCallback;

public class TorreRexService extends TorreRexCallback.Stub {
    private BluetoothDevice pen;
    private int level;
    private int status;
    private OnPenBatteryListener batteryListener;
    private OnPenConnectListener connectListener;

    public TorreRexService(BluetoothDevice pen, int level, int status) {
        attachInterface(this, "com.vivo.torrerex.ITorreRexCallback");
        this.pen = pen;
        this.level = level;
        this.status = status;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void registerBatteryListener(OnPenBatteryListener listener) {
        batteryListener = listener;
    }

    @Override
    public void unregisterBatteryListener(OnPenBatteryListener listener) {
        if (batteryListener == listener) {
            batteryListener = null;
        }
    }

    @Override
    public void registerConnectListener(OnPenConnectListener listener) {
        connectListener = listener;
    }

    @Override
    public void unregisterConnectListener(OnPenConnectListener listener) {
        if (connectListener == listener) {
            connectListener = null;
        }
    }

    @Override
    public int getBatteryLevel() {
        return level;
    }

    @Override
    public int getBatteryStatus() {
        return status;
    }

    @Override
    public BluetoothDevice getDevice() {
        return pen;
    }

    /**
     * A new level and charge status (1 charging) of the connected pen.
     */
    public void reportLevel(int level, int status) throws RemoteException {
        this.level = level;
        this.status = status;
        if (batteryListener == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.vivo.torrerex.OnPenBatteryListener");
        data.writeInt(1);
        pen.writeToParcel(data, 0);
        data.writeInt(level);
        data.writeInt(status);
        send(batteryListener.asBinder(), 1, data);
    }

    /**
     * The pen disconnects.
     */
    public void reportDisconnected() throws RemoteException {
        String address = pen.getAddress();
        pen = null;
        if (connectListener == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.vivo.torrerex.OnPenConnectListener");
        data.writeString(address);
        send(connectListener.asBinder(), 2, data);
    }

    private static void send(IBinder binder, int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            data.setDataPosition(0);
            binder.transact(code, data, reply, 0);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

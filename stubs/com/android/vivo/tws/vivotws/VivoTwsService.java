// Stand-in for the phone maker's earbud service (package com.android.vivo.tws.vivotws, component
// .service.VivoAdapterService), which only its phones have. It answers through the app's own
// IVivoTws interface with the levels a run gives it, and reports them to the registered notifier
// the way the service does: transaction 6 (left, right, case, charging bits) and transaction 13
// (earbuds, connected).
package com.android.vivo.tws.vivotws;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import device.tws.IVivoTws;
import device.tws.IVivoTwsNotifier;

public class VivoTwsService extends IVivoTws.Stub {
    private static final String NOTIFIER = "com.android.vivo.tws.vivotws.IVivoTwsNotifier";
    private final BluetoothDevice earbuds;
    private IVivoTwsNotifier notifier;
    private int left = -1;
    private int right = -1;
    private int box = -1;

    /**
     * The service for the given pair of earbuds, which it reports as connected.
     */
    public VivoTwsService(BluetoothDevice earbuds) {
        attachInterface(this, "com.android.vivo.tws.vivotws.IVivoTws");
        this.earbuds = earbuds;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int getState() {
        return left;
    }

    @Override
    public int getStatus() {
        return right;
    }

    @Override
    public int getVersion() {
        return box;
    }

    @Override
    public boolean isDeviceConnected(BluetoothDevice device) {
        return earbuds != null && earbuds.equals(device);
    }

    @Override
    public void registerNotifier(IVivoTwsNotifier notifier) {
        this.notifier = notifier;
    }

    /**
     * New levels (-1: none) and charging bits (1 left, 2 right, 4 case), told to the notifier.
     */
    public void reportLevels(int left, int right, int box, int charging) throws RemoteException {
        this.left = left;
        this.right = right;
        this.box = box;
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(NOTIFIER);
        data.writeInt(left);
        data.writeInt(right);
        data.writeInt(box);
        data.writeInt(charging);
        send(6, data);
    }

    public void reportConnection(boolean connected) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(NOTIFIER);
        data.writeInt(1);
        earbuds.writeToParcel(data, 0);
        data.writeInt(connected ? 1 : 0);
        send(13, data);
    }

    private void send(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            if (notifier != null) {
                data.setDataPosition(0);
                notifier.asBinder().transact(code, data, reply, 0);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

/*
 * Defines a remote Bluetooth-related interface and a client Proxy that turns each method into a
 * blocking Binder transaction. Every Proxy call obtains request and reply parcels, writes the
 * interface token and any arguments, and transacts with a fixed code. It then rethrows any remote
 * exception, reads the result and recycles both parcels. registerNotifier hands the service an
 * IVivoTwsNotifier Stub to call back on.
 */
package device.tws;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVivoTws extends IInterface {
    int getState() throws RemoteException;

    int getStatus() throws RemoteException;

    int getVersion() throws RemoteException;

    boolean isDeviceConnected(BluetoothDevice bluetoothDevice) throws RemoteException;

    void registerNotifier(IVivoTwsNotifier iVivoTwsNotifier) throws RemoteException;

    /**
     * Abstract server-side base that must implement every interface method; the nested Proxy is
     * its client-side counterpart around a remote IBinder.
     */
    public abstract class Stub extends Binder implements IVivoTws {
        public static final int TRANSACTION_BASE;

        static {
            TRANSACTION_BASE = 0;
        }

        public static class Proxy implements IVivoTws {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void registerNotifier(IVivoTwsNotifier iVivoTwsNotifier) throws RemoteException {
                // Parcels come from a shared pool and go back in the finally block, so they are
                // recycled even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTws");
                    if (iVivoTwsNotifier != null) {
                        // The argument must be an IVivoTwsNotifier.Stub, because the cast throws
                        // ClassCastException for any other implementation; null sends a null
                        // binder.
                        data.writeStrongBinder((IVivoTwsNotifier.Stub) iVivoTwsNotifier);
                    } else {
                        data.writeStrongBinder(null);
                    }
                    // Flags 0 makes the call wait for the reply, and the code must match the one
                    // the service dispatches on.
                    this.remote.transact(5, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply; it has to come
                    // before any result is read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTws");
                    // Each getter uses its own code (14 state, 15 status, 16 version) and reads
                    // one int after the exception header.
                    this.remote.transact(15, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTws");
                    this.remote.transact(16, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTws");
                    this.remote.transact(14, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDeviceConnected(BluetoothDevice bluetoothDevice) throws RemoteException {
                boolean connected = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vivo.tws.vivotws.IVivoTws");
                    // A leading int tells the service whether a device follows: 1 and then the
                    // device's fields, or 0 alone for null.
                    if (bluetoothDevice != null) {
                        data.writeInt(1);
                        bluetoothDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(37, data, reply, 0);
                    reply.readException();
                    // Any nonzero reply counts as connected; for example, 1 or 2 gives true and 0
                    // gives false.
                    if (reply.readInt() == 0) {
                        connected = false;
                    }
                    return connected;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

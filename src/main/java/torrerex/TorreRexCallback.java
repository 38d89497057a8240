/*
 * Declares the client side of a remote pen service, with a Proxy that turns each call into a
 * Binder transaction. Each proxy method obtains two Parcels, writes the descriptor token and any
 * listener binder, and calls transact on the stored IBinder with a fixed code. It then rethrows a
 * remote exception through readException, reads any result, and recycles both Parcels in finally.
 * The listener interfaces in this package are what the register and unregister calls pass across.
 */
package torrerex;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.RemoteException;

public interface TorreRexCallback extends android.os.IInterface
{
  void registerBatteryListener(OnPenBatteryListener listener) throws RemoteException;

  void registerConnectListener(OnPenConnectListener listener) throws RemoteException;

  int getBatteryLevel() throws RemoteException;

  void unregisterBatteryListener(OnPenBatteryListener listener) throws RemoteException;

  int getBatteryStatus() throws RemoteException;

  void unregisterConnectListener(OnPenConnectListener listener) throws RemoteException;

  BluetoothDevice getDevice() throws RemoteException;

  public static abstract class Stub extends android.os.Binder implements TorreRexCallback
  {
    /**
     * Base added to every transaction code; at 0 the codes sent are just 3, 4, 7, 8, 19, 22 and
     * 32.
     */
    public static final int defaultCode = 0;

    public static class Proxy implements torrerex.TorreRexCallback
    {
      /**
       * Binder of the remote service; every call uses flags 0, so it is not one-way and blocks
       * until the reply arrives.
       */
      public android.os.IBinder remote;

      public Proxy(android.os.IBinder remote) {
        this.remote = remote;
      }

      @Override
      public android.os.IBinder asBinder() {
        return remote;
      }

      @Override
      public void registerConnectListener(OnPenConnectListener listener) throws RemoteException
      {
        // Parcels come from the shared pool and go back in finally even when transact or
        // readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          // The remote side can check this token with enforceInterface, as the listener stubs in
          // this package do for theirs.
          _data.writeInterfaceToken("com.vivo.torrerex.ITorreRexCallback");
          // The listener is written as a binder so the remote side can call back into its stub;
          // code 3 registers and code 4 unregisters it.
          _data.writeStrongInterface(listener);
          remote.transact(Stub.defaultCode + 3, _data, _reply, 0);
          // readException rethrows an exception written by the remote side before the method
          // returns.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public int getBatteryLevel() throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
          _data.writeInterfaceToken("com.vivo.torrerex.ITorreRexCallback");
          // Code 22; the single int in the reply is returned as is.
          remote.transact(Stub.defaultCode + 22, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void unregisterConnectListener(OnPenConnectListener listener) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.vivo.torrerex.ITorreRexCallback");
          _data.writeStrongInterface(listener);
          // Sends the same listener binder as registration, so the remote side can match it to the
          // earlier registration.
          remote.transact(Stub.defaultCode + 4, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void registerBatteryListener(OnPenBatteryListener listener) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
          _data.writeInterfaceToken("com.vivo.torrerex.ITorreRexCallback");
          _data.writeStrongInterface(listener);
          // Battery listeners use code 7 to register and code 8 to unregister.
          remote.transact(Stub.defaultCode + 7, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public void unregisterBatteryListener(OnPenBatteryListener listener) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
          _data.writeInterfaceToken("com.vivo.torrerex.ITorreRexCallback");
          _data.writeStrongInterface(listener);
          remote.transact(Stub.defaultCode + 8, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public int getBatteryStatus() throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.vivo.torrerex.ITorreRexCallback");
          // Code 19; read like getBatteryLevel, one int from the reply.
          remote.transact(Stub.defaultCode + 19, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public BluetoothDevice getDevice() throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.vivo.torrerex.ITorreRexCallback");
          remote.transact(Stub.defaultCode + 32, _data, _reply, 0);
          _reply.readException();

          // A leading int of 0 means no device and returns null; otherwise a BluetoothDevice is
          // built from the rest of the reply, the same layout the battery stub reads.
          return _reply.readInt() != 0 ?
                  BluetoothDevice.CREATOR.createFromParcel(_reply) : null;
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }

  }

}

/*
 * Defines the Binder interface for pen connection events, with an abstract stub that reads each
 * incoming call. Codes 1 to 4 each carry one string read as a Bluetooth address. Only code 2 acts:
 * it tells the ConnectHolder's outer object to remove its pen devices and send a view-update
 * message. Codes 1, 3 and 4 only reply with no exception.
 */
package torrerex;

import android.os.Parcel;

import app.devicepower.helper.PencilHelper.ConnectHolder;

public interface OnPenConnectListener extends android.os.IInterface {

    public static abstract class ConnectListenerStub extends android.os.Binder implements OnPenConnectListener
    {

        public ConnectListenerStub () {
            // Registers this object as the local implementation for the descriptor, so callers in
            // the same process reach it without a proxy.
            this.attachInterface(this, "com.vivo.torrerex.OnPenConnectListener");
        }


        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code,Parcel data, Parcel reply, int flags) throws android.os.RemoteException
        {
            // every user transaction code carries the interface token
            if (code >= 1 && code <= 16777215)
            {
                data.enforceInterface("com.vivo.torrerex.OnPenConnectListener");
            }
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.vivo.torrerex.OnPenConnectListener");
                    return true;
                }
                case 1:
                {
                    String bluetoothAddress = data.readString();
                    reply.writeNoException();
                    return true;
                }
                case 3:
                {
                    String bluetoothAddress = data.readString();
                    reply.writeNoException();
                    return true;
                }
                case 2:
                {
                    String bluetoothAddress = data.readString();

                    // The cast requires each concrete stub to be a ConnectHolder. The devices are
                    // removed before the update message is sent.
                    ConnectHolder holder = (ConnectHolder) this;
                    holder.outer.removePenDevices();
                    holder.outer.sendUpdateViewMessage();
                    reply.writeNoException();
                    return true;
                }
                case 4:
                {
                    String bluetoothAddress = data.readString();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside the handled set, including ones that passed the token check, go to
            // Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

    }

}

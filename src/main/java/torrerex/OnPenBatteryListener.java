/*
 * Defines the Binder interface that receives pen battery reports, with an abstract stub that
 * unpacks incoming calls. Transaction 1 reads an optional BluetoothDevice, a level and a status,
 * and passes them to PencilHelper.updatePenDevice together with the outer object of the
 * BatteryHolder that the stub must be.
 */
package torrerex;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

import app.devicepower.helper.PencilHelper;
import app.devicepower.helper.PencilHelper.BatteryHolder;

public interface OnPenBatteryListener extends android.os.IInterface {

    public static abstract class BatteryListenerStub extends android.os.Binder implements OnPenBatteryListener
    {


        public BatteryListenerStub () {
            // Registers this object as the local implementation for the descriptor, so a lookup in
            // the same process gets it directly instead of a proxy.
            attachInterface(this, "com.vivo.torrerex.OnPenBatteryListener");
        }


        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException
        {
            // every user transaction code carries the interface token
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.vivo.torrerex.OnPenBatteryListener");
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.vivo.torrerex.OnPenBatteryListener");
                    return true;
                case 1:
                    // A leading int says whether a device follows, and 0 gives null. The cast
                    // below requires every concrete stub to be a BatteryHolder, or a
                    // ClassCastException results.
                    BluetoothDevice device = data.readInt() != 0 ?
                            BluetoothDevice.CREATOR.createFromParcel(data) : null;
                    int batteryLevel = data.readInt();
                    int batteryStatus = data.readInt();
                    PencilHelper.updatePenDevice(((BatteryHolder) this).outer,device,batteryLevel,batteryStatus);
                    reply.writeNoException();
                    return true;
               // Other codes go to Binder's default handling, which returns false for codes it
               // does not know.
               default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

    }

}

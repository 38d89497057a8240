/*
 * Receives callbacks from a remote service over Binder. The abstract Stub dispatches on the
 * transaction code, checks the interface token, and reads the arguments in the order the caller
 * wrote them. Most codes are only logged, or read and dropped. Battery levels (code 6) and remote
 * connection state (code 13) are passed on by posting a task to the owning helper's handler2, so
 * they are applied on that handler's thread rather than on the Binder thread. Both of those codes
 * require the concrete Stub to be a TwsHelper.TwsCallback.
 */
package device.tws;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.appcompat.app.LogHelper;

import app.devicepower.helper.TwsHelper;
import app.devicepower.helper.TwsStateUpdater;
import app.devicepower.helper.TwsRemoteStatusTask;

import app.device.DevicePowerUtils;

public interface IVivoTwsNotifier extends IInterface {
    public abstract class Stub extends Binder implements IVivoTwsNotifier {
        public Stub() {
            // Registers this object as the local implementation for the descriptor, so a caller in
            // the same process gets it back from queryLocalInterface instead of a proxy.
            attachInterface(this, "com.android.vivo.tws.vivotws.IVivoTwsNotifier");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case first checks the interface token, which throws SecurityException if the
            // caller wrote a different descriptor. Returning true tells Binder that the code was
            // handled.
            switch (code) {
                case 1:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    // Both ints are read and not used; the caller still gets a success reply with
                    // an empty exception header.
                    data.readInt();
                    data.readInt();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    DevicePowerUtils.logDebug("VivoTwsHelper", "onWearMonitorConfChange: state->" + data.readInt());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    data.readInt();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    data.readInt();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    DevicePowerUtils.logDebug("VivoTwsHelper", "onVolumeAdustConfChange " + data.readInt());
                    reply.writeNoException();
                    return true;
                case 6: {
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    // The read order is fixed as left, right, box and then charging state; for
                    // example, a call carrying 80, 75, 50, 1 gives left 80, right 75, box 50 and
                    // charging 1.
                    int leftBattery = data.readInt();
                    int rightBattery = data.readInt();
                    int boxBattery = data.readInt();
                    int chargingState = data.readInt();
                    // Assumes this Stub is a TwsHelper.TwsCallback; any other subclass throws
                    // ClassCastException here.
                    TwsHelper.TwsCallback notifier = (TwsHelper.TwsCallback) this;
                    DevicePowerUtils.logDebug("VivoTwsHelper",
                            LogHelper.concat("onBatteryLevelChange leftBattery:", leftBattery, "%, rightBattery:", rightBattery,
                                    "%, boxBattery:").append(boxBattery).append("%, chargingState:").append(chargingState)
                                    .toString());
                    // Hand the new levels over to the helper's handler thread
                    Handler handler = notifier.helper.handler2;
                    // With no handler2 the update is dropped, yet the caller still receives a
                    // success reply.
                    if (handler != null) {
                        handler.post(new TwsStateUpdater(notifier, leftBattery, rightBattery, boxBattery, chargingState));
                    }
                    reply.writeNoException();
                    return true;
                }
                case 7:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    DevicePowerUtils.logDebug("VivoTwsHelper", "onChargeStateChange: state->" + data.readInt());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    data.readInt();
                    data.readInt();
                    data.readInt();
                    data.readInt();
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    data.readInt();
                    reply.writeNoException();
                    return true;
                case 10:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    data.readInt();
                    reply.writeNoException();
                    return true;
                case 11:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    data.readInt();
                    reply.writeNoException();
                    return true;
                case 12: {
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    // Four ints arrive as left soft, left hard, right soft and right hard, and are
                    // only logged.
                    int leftSoft = data.readInt();
                    int leftHard = data.readInt();
                    int rightSoft = data.readInt();
                    int rightHard = data.readInt();
                    DevicePowerUtils.logDebug("VivoTwsHelper",
                            LogHelper.concat("onRemoteInfoReceive: leftSoft->", leftSoft, ",leftHard->", leftHard,
                                    ",rightSoft->").append(rightSoft).append(",rightHard->").append(rightHard).toString());
                    reply.writeNoException();
                    return true;
                }
                case 13: {
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    // A nonzero flag means a device Parcelable follows; a zero flag gives a null
                    // device, and the next int is read straight away.
                    BluetoothDevice device = data.readInt() != 0
                            ? BluetoothDevice.CREATOR.createFromParcel(data) : null;
                    // Any nonzero int maps to true; for example, flag 1, a device and then 0 gives
                    // that device with state false.
                    boolean state = data.readInt() != 0;
                    // Same cast as code 6, so the Stub must be a TwsHelper.TwsCallback.
                    TwsHelper.TwsCallback notifier = (TwsHelper.TwsCallback) this;
                    Handler handler = notifier.helper.handler2;
                    if (handler != null) {
                        handler.post(new TwsRemoteStatusTask(notifier, device, state));
                    }
                    reply.writeNoException();
                    return true;
                }
                case 14:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    data.readString();
                    data.readString();
                    data.readInt();
                    reply.writeNoException();
                    return true;
                case 15:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    // The device is parsed only to move past it, so that the following int is read
                    // from the right position; nothing from this call is kept.
                    if (data.readInt() != 0) {
                        BluetoothDevice.CREATOR.createFromParcel(data);
                    }
                    data.readInt();
                    reply.writeNoException();
                    return true;
                case 16:
                    data.enforceInterface("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    data.readInt();
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    // This code is answered without a token check by writing the descriptor
                    // string, which lets a caller ask which interface this Binder implements.
                    reply.writeString("com.android.vivo.tws.vivotws.IVivoTwsNotifier");
                    return true;
                default:
                    // Codes not listed fall through to Binder's own handling, which reports them
                    // as not handled unless Binder itself knows them.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own Binder, so no wrapper is needed.
            return this;
        }
    }
}

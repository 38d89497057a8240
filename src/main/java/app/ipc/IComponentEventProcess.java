/*
 * A Binder interface for sending eight activity lifecycle events, each with an activity, a widget
 * id and a provider component. Stub is the receiving side: onTransact checks the descriptor, reads
 * the arguments in the order Proxy writes them and calls the matching method. Proxy is the calling
 * side: it packs the same three values into a Parcel under the event's transaction code and waits
 * for the reply. Both sides must keep the codes and the argument order in step.
 */
package app.ipc;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The launcher's event process, told of the lifecycle of each widget-hosting activity: the
 * activity, its widget id and the widget's provider. Transactions 1 to 8 in the order below.
 */
public interface IComponentEventProcess extends IInterface {
    /**
     * Proxy writes this string first and Stub checks it, so both ends must use exactly the same
     * string.
     */
    String DESCRIPTOR = "app.ipc.IComponentEventProcess";

    void onActivityCreate(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    void onActivityNewIntent(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    void onActivityDestroy(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    void onActivityResume(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    void onActivityPause(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    void onActivityStart(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    void onActivityShowWidget(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    void onActivityStop(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException;

    abstract class Stub extends Binder implements IComponentEventProcess {
        /**
         * Registering this object under the descriptor lets queryLocalInterface return it directly
         * to callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static ComponentName readComponent(Parcel data) {
            // A leading int of 0 means null; any other value means a ComponentName follows.
            return data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the eight known codes are checked against the descriptor; other codes go to
            // Binder's default handling below.
            if (code >= 1 && code <= 8) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case 1:
                    // Java evaluates arguments from left to right, so the reads match Proxy's
                    // write order: activity, widget id, provider.
                    onActivityCreate(readComponent(data), data.readInt(), readComponent(data));
                    // An empty reply with no exception lets the caller's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                case 2:
                    onActivityNewIntent(readComponent(data), data.readInt(), readComponent(data));
                    reply.writeNoException();
                    return true;
                case 3:
                    onActivityDestroy(readComponent(data), data.readInt(), readComponent(data));
                    reply.writeNoException();
                    return true;
                case 4:
                    onActivityResume(readComponent(data), data.readInt(), readComponent(data));
                    reply.writeNoException();
                    return true;
                case 5:
                    onActivityPause(readComponent(data), data.readInt(), readComponent(data));
                    reply.writeNoException();
                    return true;
                case 6:
                    onActivityStart(readComponent(data), data.readInt(), readComponent(data));
                    reply.writeNoException();
                    return true;
                case 7:
                    onActivityShowWidget(readComponent(data), data.readInt(), readComponent(data));
                    reply.writeNoException();
                    return true;
                case 8:
                    onActivityStop(readComponent(data), data.readInt(), readComponent(data));
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes, such as the standard interface query, fall back to Binder,
                    // which returns false for codes it does not handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sends each call to the launcher's binder.
         */
        public static class Proxy implements IComponentEventProcess {
            /**
             * The remote binder that every call is sent through; asBinder returns it.
             */
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every event takes this path and differs only in its code.
             */
            private void send(int code, ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeComponent(data, activity);
                    data.writeInt(widgetId);
                    writeComponent(data, provider);
                    // Flags 0 makes the call synchronous: it blocks until the other side has
                    // handled it.
                    remote.transact(code, data, reply, 0);
                    // Throws again, on this side, any exception the remote side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when the transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            private static void writeComponent(Parcel data, ComponentName component) {
                // A null component is sent as a single 0, which readComponent turns back into
                // null.
                if (component == null) {
                    data.writeInt(0);
                } else {
                    data.writeInt(1);
                    component.writeToParcel(data, 0);
                }
            }

            @Override
            public void onActivityCreate(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                // Code 1; codes 2 to 8 follow in the interface's order and match Stub's switch.
                send(1, activity, widgetId, provider);
            }

            @Override
            public void onActivityNewIntent(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                send(2, activity, widgetId, provider);
            }

            @Override
            public void onActivityDestroy(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                send(3, activity, widgetId, provider);
            }

            @Override
            public void onActivityResume(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                send(4, activity, widgetId, provider);
            }

            @Override
            public void onActivityPause(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                send(5, activity, widgetId, provider);
            }

            @Override
            public void onActivityStart(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                send(6, activity, widgetId, provider);
            }

            @Override
            public void onActivityShowWidget(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                send(7, activity, widgetId, provider);
            }

            @Override
            public void onActivityStop(ComponentName activity, int widgetId, ComponentName provider) throws RemoteException {
                send(8, activity, widgetId, provider);
            }
        }
    }
}

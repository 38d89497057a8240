/*
 * Binds the service found by ACTION in the package LAUNCHER_PACKAGE and keeps a binder proxy to it
 * in eventProcess. connect moves connectionState to CONNECTING. A non-null binder moves it to
 * CONNECTED, and a failed bind or a disconnection moves it back to DISCONNECTED. Each time a
 * connection arrives, the WidgetEnv in manager, if set, is told to run its waiting requests.
 */
package connector;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evmerel.widget.common.util.VivoLog;

import app.ipc.IComponentEventProcess;
import manager.WidgetEnv;

/**
 * The connection to the launcher's event process. Once connected, the activities' lifecycle
 * reports go to it and the bind requests that waited for it run.
 */
public class ProtocolConnectorImpl {
    /** The launcher's event-process service. */
    public static final String ACTION = "com.evmerel.widget.action.COMPONENT_EVENT_PROCESS";
    public static final String LAUNCHER_PACKAGE = "com.evmerel.launcher2";
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    public WidgetEnv manager;
    public IComponentEventProcess eventProcess;
    public int connectionState = DISCONNECTED;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder leaves the state DISCONNECTED, so a later connect can bind again.
            // Pending work runs only when the proxy exists and a manager is set.
            eventProcess = service == null ? null : new IComponentEventProcess.Stub.Proxy(service);
            connectionState = eventProcess == null ? DISCONNECTED : CONNECTED;
            VivoLog.d("ProtocolConnectorImpl", "onServiceConnected " + name + "; " + connectionState);
            if (eventProcess != null && manager != null) {
                manager.runPending();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            eventProcess = null;
            connectionState = DISCONNECTED;
        }
    };

    /**
     * Binds the launcher's event process, unless connected or connecting.
     */
    public void connect(Context context) {
        if (connectionState != DISCONNECTED || context == null) {
            return;
        }
        // The state is set to CONNECTING before binding, so a second call made during the bind
        // returns early. If bindService returns false or throws SecurityException, the state is
        // reset so connect can be tried again.
        connectionState = CONNECTING;
        try {
            if (!context.bindService(new Intent(ACTION).setPackage(LAUNCHER_PACKAGE), connection, Context.BIND_AUTO_CREATE)) {
                connectionState = DISCONNECTED;
            }
        } catch (SecurityException e) {
            VivoLog.e("ProtocolConnectorImpl", "connect failed", e);
            connectionState = DISCONNECTED;
        }
    }
}

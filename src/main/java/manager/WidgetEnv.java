package manager;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import connector.ProtocolConnectorImpl;

/**
 * What the widget-hosting activities share: the app-widget host and manager, the connection to
 * the launcher's event process, and the bind requests waiting for that connection.
 */
public final class WidgetEnv {
    private static final WidgetEnv INSTANCE = new WidgetEnv();
    private static final int HOST_ID = 1024;

    public Context context;
    public AppWidgetManager appWidgetManager;
    public WidgetHost host;
    public KeyguardManager keyguardManager;
    public Handler handler;
    public ProtocolConnectorImpl protocolConnector;
    public final List<Activity> activities = new ArrayList<>();
    public Stack<WeakReference<Runnable>> pendingRunnables;

    public static WidgetEnv getInstance() {
        return INSTANCE;
    }

    /**
     * Runs once; later calls keep the first application's state.
     */
    public synchronized void init(Application application) {
        if (context != null) {
            return;
        }
        context = application;
        appWidgetManager = AppWidgetManager.getInstance(application);
        host = new WidgetHost(application, HOST_ID);
        keyguardManager = (KeyguardManager) application.getSystemService(Context.KEYGUARD_SERVICE);
        handler = new Handler(Looper.getMainLooper());
    }

    public boolean isConnected() {
        return protocolConnector != null && protocolConnector.eventProcess != null;
    }

    /**
     * Binds the widget id to the provider, as far as this app may; true when it is bound.
     */
    public boolean requestBindWidget(int requestCode, ComponentName activity, int widgetId, ComponentName provider) {
        return provider != null && appWidgetManager.bindAppWidgetIdIfAllowed(widgetId, provider);
    }

    /**
     * Runs the bind requests that waited for the connection, newest first.
     */
    public void runPending() {
        if (pendingRunnables == null) {
            return;
        }
        while (!pendingRunnables.isEmpty()) {
            Runnable runnable = pendingRunnables.pop().get();
            if (runnable != null) {
                handler.post(runnable);
            }
        }
    }
}

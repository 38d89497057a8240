/*
 * Fans live data events out to a list of NuwaAdapters for one consumer. The constructor registers
 * an inner ListenerDispatcher as a changed listener. Its onGet and onChanged both route through
 * dispatchChanged, which forwards to each adapter that accepts the cmd. destroy tears this down in
 * order: it drops the adapters and unregisters the dispatcher. It then removes the consumer from
 * the manager's subscriptions, stops the package observer once no subscription shares the package,
 * and closes any Closeable listeners.
 */
package app.livedata;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.NuwaAdapter;
import vipc.observer.NotificationObserver;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LiveDataListenerHolder extends LiveDataConsumer {
    public ArrayList<NuwaAdapter> adapters;
    public ListenerDispatcher listener = new ListenerDispatcher();

    /**
     * Copying the list under its lock lets adapters change while callbacks run, and keeps the
     * adapter callbacks outside the lock.
     */
    public static void dispatchChanged(LiveDataListenerHolder holder, int which, LiveData livedata) {
        NuwaAdapter[] dispatchers = null;
        synchronized (holder.adapters) {
            dispatchers = holder.adapters.toArray(new NuwaAdapter[holder.adapters.size()]);
        }

        if (dispatchers != null) {
            for (int i = 0, count = dispatchers.length; i < count; i++) {
                NuwaAdapter dispatcher = dispatchers[i];
                // Null entries are skipped, and each adapter filters by cmd through accept.
                if (dispatcher != null && dispatcher.accept(which)) {
                    dispatcher.onChanged(which, livedata);
                }
            }
        }
    }

    public LiveDataListenerHolder(String appPackage, Context context, String schema) {
        super(appPackage, context, schema);
        adapters = new ArrayList<NuwaAdapter>();

        addChangedListener(listener);
    }

    public void destroy() {
        if (adapters != null) {
            synchronized (adapters) {
                adapters.clear();
                adapters = null;
            }
        }

        // The dispatcher is unregistered before the remaining listeners are collected and closed
        // further down.
        ListenerDispatcher dispatcherCopy = listener;
        synchronized (lock) {
            if (changedListeners != null) {
                changedListeners.remove(dispatcherCopy);
            }
        }

        listener = null;

        if (context != null) {
            LiveDataManager mmananger = LiveDataManager.instance;
            synchronized (mmananger.subscriptionLock) {
                List<LiveDataConsumer> subscriptions = mmananger.subscriptions;
                String appPackage = this.appPackage;

                if (subscriptions != null) {
                    subscriptions.remove(this);
                }

                // The scan runs after this consumer's removal. With two holders on package A,
                // destroying the first keeps A's observer, and destroying the second removes and
                // unobserves it.
                boolean hasAppPackage = false;

                for (LiveDataConsumer consumer : subscriptions) {
                    if (TextUtils.equals(consumer.appPackage, appPackage)) {
                        hasAppPackage = true;
                    }
                }

                if (!hasAppPackage) {
                    NotificationObserver observer = mmananger.workersByPackage.remove(appPackage);
                    if (observer != null) {
                        observer.unobserve();
                    }
                }
            }

            // Clearing context makes a repeated destroy skip the manager cleanup.
            context = null;
        }

        // Listeners are copied under the lock and closed outside it; an IOException from close is
        // ignored.
        LiveData.ChangedListener[] listeners = null;
        synchronized (lock) {
            if (changedListeners != null) {
                listeners = changedListeners.toArray(new LiveData.ChangedListener[changedListeners.size()]);
            }
        }

        if (listeners != null) {
            for (LiveData.ChangedListener l : listeners) {
                if (l instanceof Closeable) {
                    try {
                        ((Closeable) l).close();
                    } catch (IOException ex) {
                    }
                }
            }
        }

        changedListeners = null;
        pendingRequests = null;
    }

    public class ListenerDispatcher implements LiveData.GetListener, LiveData.ChangedListener {
        @Override
        public void onGet(boolean success, LiveData livedata) {
            // The livedata's own cmd serves as the key, and dispatch happens whether or not the
            // get succeeded.
            dispatchChanged(LiveDataListenerHolder.this, livedata.getCmd(), livedata);
        }

        @Override
        public void onChanged(int which, LiveData data) {
            dispatchChanged(LiveDataListenerHolder.this, which, data);
        }
    }
}

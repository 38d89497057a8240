/*
 * Coordinates live-data traffic for the process. It keeps consumer subscriptions, one
 * NotificationObserver per consumer package, and a cache of DelegatingLiveDataProducer wrappers.
 * refreshLiveData produces data on the work executor and hands the result to a LiveDataSyncTask on
 * the io executor. dispatchLiveData delivers results to consumers of the matching package, either
 * as fetch completions or as change callbacks. subscriptionLock guards the subscription list, the
 * instance monitor guards the wrapper cache, and static counters track refreshes, notifications
 * and fetches.
 */
package app.livedata;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import app.device.DevicePowerUtils;
import com.vivo.vipc.common.utils.BuildInfo;
import com.vivo.vipc.consumer.api.ConsumerManager;
import com.vivo.vipc.internal.livedata.SimpleLiveData;
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.livedata.LiveDataProducer;
import com.vivo.vipc.producer.api.ProducerManager;
import executor.TaskExecutor;
import vipc.observer.NotificationObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * LiveData manager
 *
 */
public class LiveDataManager {

    /**
     * Shared instance used throughout the process.
     */
    public static LiveDataManager instance = new LiveDataManager();

    public static AtomicLong refreshCount = new AtomicLong(0);
    public static AtomicLong insertCount = new AtomicLong(0);
    public static AtomicLong fetchNotifyCount = new AtomicLong(0);
    public static AtomicLong produceNotifyCount = new AtomicLong(0);
    public static AtomicLong receiveFetchCount = new AtomicLong(0);

    /*cached package name*/
    public String packageName = "";

    /**
     * where hold LiveDataProducers
     */
    public HashMap<LiveDataProducer, DelegatingLiveDataProducer> producerWrappers = new HashMap<>();

    /**
    * where hold LiveDataConsumers
    */
    public List<LiveDataConsumer> subscriptions = new ArrayList<>();

    /**
     * lock will protect LiveDataConsumers
     */
    public final Object subscriptionLock = new Object();

    /**
     * cache all workers by package name
     */
    public HashMap<String, NotificationObserver> workersByPackage = new HashMap<>();

    public HashMap<String, Boolean> packageFlags = new HashMap<>();


    /**
     * Adds the subscription under subscriptionLock, even if the same object is already listed.
     * Only the first subscriber of a package creates and caches an observer on the consumer work
     * handler; later subscribers of that package reuse it.
     */
    public void registerSubscriber(Context context, LiveDataConsumer subscription){
        synchronized (subscriptionLock) {
            subscriptions.add(subscription);
            String packageName = subscription.appPackage;
            NotificationObserver worker = workersByPackage.get(packageName);
            if (worker == null) {
                /*cache by package name*/
                Handler handler = ConsumerManager.getInstance(context).getWorkHandler();
                worker = new NotificationObserver(context, handler, packageName);
                worker.observe("");
                workersByPackage.put(packageName, worker);
            }
        }
        // The size is read outside the lock, and exceeding 200 only logs a warning; registration
        // still goes ahead.
        if(subscriptions.size() > 200){
            DevicePowerUtils.logVipcWarn("LiveDataMananger", "may be memoery leak!!!");
        }
    }

    /**
     * The schema is read and the refresh counted on the caller's thread; producing the data
     * happens later on the work executor.
     */
    public void refreshLiveData(final Context context, final LiveDataProducer producer, final int cmd, final ContentValues param){
        final String schema = producer.getSchema();

        DevicePowerUtils.logVipcDebug("LiveDataMananger", "doRefreshLiveData schema : " + schema + ", cmd :" + cmd);

        refreshCount.incrementAndGet();
        // Taken before queuing, so LiveDataSyncTask can measure from the moment the refresh was
        // requested.
        final long startMs = SystemClock.uptimeMillis();

        TaskExecutor.getInstance().workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LiveData liveData = null;
                try {
                    // A null result or a thrown exception both become an error result with code
                    // -3, so a result object always reaches the steps below.
                    liveData = getProducerWrapper(producer).produce(context, cmd, param);
                    if (liveData == null) {
                        liveData = LiveData.obtain(-3, producer.getClass().getName() + " produce livedata return null");
                        DevicePowerUtils.logVipcWarn("LiveDataMananger", "null result return from schema : " + schema);
                    }
                } catch (Exception e) {
                    liveData = LiveData.obtain(-3, "crash while produce liveData!", e);
                    DevicePowerUtils.logVipcError("LiveDataMananger", "schema[" + schema + "] cause exception: " + e.getMessage(), e);
                }

                // The casts require produce and LiveData.obtain to return SimpleLiveData
                // instances; any other type fails here with a ClassCastException.
                String myPackageName = getPackageName(context);
                ((SimpleLiveData)liveData).packageName = myPackageName;
                ((SimpleLiveData)liveData).schema = schema;
                ((SimpleLiveData)liveData).cmd = cmd;
                ((SimpleLiveData)liveData).version = producer.getVersion();

                // A negative producer version throws on the work thread, so no sync task is queued
                // for this refresh.
                if (liveData.getVersion() < 0) {
                    throw new RuntimeException(producer.getClass().getName() + " getVersion() must >= 0");
                }

                // The producer's encryption flag and the start time travel with the data to the io
                // executor.
                TaskExecutor.getInstance().ioExecutor.execute(new LiveDataSyncTask(LiveDataManager.this, (SimpleLiveData)liveData, context, producer.isEncryptEnable(), startMs));
            }
        });
    }

    /**
     * @param isFetch true if it's a fetch data , else a refreshLiveData data
     */
    public void dispatchLiveData(boolean isFetch, SimpleLiveData liveData) {
        List<LiveDataConsumer> actions = null;

        DevicePowerUtils.logVipcInfo("LiveDataMananger", "onRereiveLiveDataC()" + ": isFetch: " + isFetch + ", schema :" + liveData.schema + " ,cmd = " + liveData.cmd + ", errorCode = " + liveData.errorCode);

        if (!isFetch) {
            /*fetch data not count*/
            receiveFetchCount.incrementAndGet();
        }

        // Without a ConsumerManager nothing is dispatched.
        ConsumerManager consumerManager = ConsumerManager.getInstance(null);
        if (null == consumerManager) {
            return;
        }

        // Callbacks run on a copy taken under the lock, so they run without holding it and
        // registrations made during dispatch don't change this iteration.
        synchronized (subscriptionLock) {
            if (subscriptions != null) {
                /*copy the list*/
                actions = new ArrayList<>(subscriptions);
            }
        }

        if (actions == null || actions.size() == 0) return;

        for (LiveDataConsumer i : actions) {
            if (i == null) {
                continue;
            }
            // Only consumers whose appPackage equals the data's package name receive the data.
            if (!i.appPackage.equals(liveData.packageName)) {
                continue;
            }
            DevicePowerUtils.logVipcDebug("LiveDataMananger", " dispatcherNotification(), " + " liveData : " + liveData);
            // Fetch results go to onFetchDone on every consumer of the package, while change
            // callbacks also require the schema to equal the consumer's bizId.
            if (isFetch) {
                i.onFetchDone(liveData);
            } else {
                LiveData.ChangedListener[] changedListeners = null;
                // Listeners are snapshotted under the consumer's own lock before any are called.
                synchronized (i.lock) {
                    if (i.changedListeners != null) {
                        /*copy to array*/
                        changedListeners = i.changedListeners.toArray(new LiveData.ChangedListener[i.changedListeners.size()]);
                    }
                }
                if (changedListeners != null) {
                    for (LiveData.ChangedListener ls : changedListeners) {
                        // The test depends only on the consumer, not the listener, so for a
                        // consumer with a different bizId none of its listeners fires.
                        if (TextUtils.equals(liveData.getSchema(), i.bizId)) {
                            ls.onChanged(liveData.getCmd(), liveData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first registered producer whose schema matches, or null if the ProducerManager,
     * its producer list or a match is missing.
     */
    public final LiveDataProducer findProducer(Context context, String schema){
        ProducerManager producerManager = ProducerManager.getInstance(context);
        if (null == producerManager) {
            DevicePowerUtils.logVipcWarn("LiveDataMananger", "prodcuerManager = null");
            return null;
        }
        LiveDataProducer[] producers = producerManager.getLiveDataProducers();
        if (null == producers) {
            DevicePowerUtils.logVipcWarn("LiveDataMananger", "producers = null");
            return null;
        }

        for (LiveDataProducer i : producers) {
            // TextUtils.equals treats two null strings as equal, so a null schema matches a
            // producer with a null schema.
            if (TextUtils.equals(schema, i.getSchema())) return i;
        }
        return null;
    }

    public String getPackageName(Context context){
        // The first non-empty name is cached for later calls; an empty lookup result leaves the
        // field empty and is retried on the next call.
        if(TextUtils.isEmpty(packageName)){
            String currentName = BuildInfo.getPackageName(context);
            if(!TextUtils.isEmpty(currentName)){
                packageName = currentName;
            }
        }
        return packageName;
    }

    /**
     * get producer wrapper
     */
    public synchronized DelegatingLiveDataProducer getProducerWrapper(LiveDataProducer p) {
        // A producer that is already a wrapper is returned as is, so it is never wrapped twice.
        if (p instanceof DelegatingLiveDataProducer) return ((DelegatingLiveDataProducer)p);
        // The map is keyed by producer, and the method is synchronized, so concurrent callers
        // share one wrapper per producer.
        DelegatingLiveDataProducer wrapper = producerWrappers.get(p);
        if (wrapper == null) {
            wrapper = new DelegatingLiveDataProducer(p);
            producerWrappers.put(p, wrapper);
        }
        return wrapper;
    }

    /**
     * Only counts and logs; op appears only in the log line.
     */
    public void onProduceAndNotify(boolean isFetch, String op, SimpleLiveData liveData) {
        if(isFetch){
            fetchNotifyCount.incrementAndGet();
        } else {
            produceNotifyCount.incrementAndGet();
        }
        DevicePowerUtils.logVipcInfo("LiveDataMananger", "onProduceAndNotifyP()" + ": isFetch: " + isFetch + " ,op: " + op + ", schema :" + liveData.schema + " ,cmd = " + liveData.cmd + ", errorCode = " + liveData.errorCode);
    }

    public static long lastCleanupMs = 0L;

    public static long lastSyncMs = 0L;
}

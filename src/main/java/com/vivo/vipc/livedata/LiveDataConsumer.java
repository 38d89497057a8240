/*
 * Consumer-side entry point bound to one producer package name. It lazily creates one
 * LiveDataListenerHolder per schema, registers it with LiveDataManager.instance, and then routes
 * change listeners, NuwaAdapter bindings and fetch requests to that holder. dispose clears the
 * map, context and manager under the instance lock and destroys every holder. After that, any call
 * that looks up or creates a holder throws NullPointerException. Instances come only from create,
 * which needs a non-null context, an available ConsumerManager and a non-empty package name.
 */
package com.vivo.vipc.livedata;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.vipc.consumer.api.ConsumerManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

import app.device.DevicePowerUtils;
import app.livedata.LiveDataListenerHolder;
import app.livedata.LiveDataManager;

public  final class LiveDataConsumer {
    private final static String TAG = "LiveDataConsumer";
    /**
     * The producer package this consumer talks to, handed to every holder it creates.
     */
    private final String mTargetPkgName;

    /**
     * Maps schema to its single holder; it is set to null by dispose.
     */
    private HashMap<String, LiveDataListenerHolder> schemeConsuerrMap = new HashMap<>();
    private Context mContext;
    private ConsumerManager manager;

    /**
     * Get-or-create. Creation and registration happen inside the lock, so concurrent callers for
     * the same schema share one holder and the subscriber is registered only once per schema.
     */
    private LiveDataListenerHolder getSchemaLiveDataConsumer(String schema) {
        HashMap<String, LiveDataListenerHolder> consumerMap = schemeConsuerrMap;
        Objects.requireNonNull(consumerMap, "may be LiveDataConsumer is dispose!!!");
        synchronized (this) {
            Context context = mContext;
            // A null context means dispose has run, so no holder may be created or registered.
            if (context == null) {
                throw new NullPointerException(" LiveDataConsumer is dispose!!!");
            }
            LiveDataListenerHolder consumer = consumerMap.get(schema);
            if (consumer == null) {
                DevicePowerUtils.logVipcDebug(TAG, "create SchemaLiveDataConsumer()");
                consumer = new LiveDataListenerHolder(schema, context, mTargetPkgName);
                LiveDataManager.instance.registerSubscriber(context, consumer);
                consumerMap.put(schema, consumer);
            }
            return consumer;
        }
    }

    /** The schema's holder if one was made, without making one. */
    private synchronized LiveDataListenerHolder findSchemaLiveDataConsumer(String schema) {
        // Unlike the creating lookup, a missing schema gives null here, so the remove and unbind
        // methods return quietly instead of registering a holder.
        return Objects.requireNonNull(schemeConsuerrMap, "may be LiveDataConsumer is dispose!!!").get(schema);
    }

    public void addChangeListener(String schema, LiveData.ChangedListener listener) {
        LiveDataListenerHolder consumer = getSchemaLiveDataConsumer(schema);
        consumer.addChangedListener(listener);
    }

    public void bindNuwaAdpater(final String schema, int cmd, NuwaAdapter adapter) {
        // The cmd is set before adding, so binding the same adapter again with a new cmd changes
        // what it accepts without adding it twice. Example: binding with cmd 1 then cmd 2 leaves
        // one entry that accepts 2.
        adapter.setCmd(cmd);
        LiveDataListenerHolder consumer = getSchemaLiveDataConsumer(schema);
        // Locking the list itself makes the contains-then-add check atomic for callers that also
        // lock it.
        synchronized (consumer.adapters) {
            if (!consumer.adapters.contains(adapter)) {
                consumer.adapters.add(adapter);
            }
        }
    }

    public void removeChangeListener(String schema, LiveData.ChangedListener listener) {
        LiveDataListenerHolder consumer = findSchemaLiveDataConsumer(schema);
        if (consumer == null) {
            return;
        }
        synchronized (consumer.lock) {
            consumer.changedListeners.remove(listener);
        }
    }

    public void unbindNuwaAdapter(final String schema, NuwaAdapter adapter) {
        LiveDataListenerHolder consumer = findSchemaLiveDataConsumer(schema);
        if (consumer == null) {
            return;
        }
        synchronized (consumer.adapters) {
            consumer.adapters.remove(adapter);
        }
    }


    /**
     * 主动触发一个Nuwa卡片更新
     */
    public void updateNuwaCard(final String schema, int cmd) {
        LiveDataListenerHolder consumer = getSchemaLiveDataConsumer(schema);
        // Uses a 5000 ms timeout, and the result goes to the holder's own listener rather than to
        // a caller-supplied one.
        consumer.doFetch(cmd,null,5000L,consumer.listener);
    }

    public void updateNuwaCard(final String schema, int cmd, ContentValues params) {
        LiveDataListenerHolder consumer = getSchemaLiveDataConsumer(schema);
        consumer.doFetch(cmd,params,5000L,consumer.listener);
    }

    private LiveDataConsumer(Context context,  ConsumerManager manager, String senderPkgName) {
        mTargetPkgName = senderPkgName;
        this.manager = manager;
        this.mContext = context;
    }

    /**
     * An empty package name throws RuntimeException; a null context or a missing ConsumerManager
     * throws NullPointerException.
     */
    public static LiveDataConsumer create(Context context, String senderPkgName){
        ConsumerManager consumerManager = ConsumerManager.getInstance(context);
        if (consumerManager != null && context != null ) {
            if(TextUtils.isEmpty(senderPkgName)){
                throw new RuntimeException("targetPkgName is empty!");
            }
            return new LiveDataConsumer(context, consumerManager, senderPkgName);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * 用于dispose相关资源(释放所记录的监听实例)
     */
    public void dispose() {
        // The map is read first, then the fields are cleared under the lock so new calls fail
        // fast. Holders are destroyed outside the lock. A second dispose finds a null map and does
        // nothing.
        HashMap<String, LiveDataListenerHolder> old = schemeConsuerrMap;
        synchronized (this) {
            schemeConsuerrMap = null;
            mContext = null;
            manager = null;
        }
        if(old != null ) {
            Collection<LiveDataListenerHolder> consumers = old.values();
            for (LiveDataListenerHolder consumer : consumers) {
                consumer.destroy();
            }
            old.clear();
        }
    }

    public void fetchData(FetchRequest request, LiveData.GetListener listener) {
        // An empty or null schema is rejected before any holder is created.
        if(TextUtils.isEmpty(request.getSchema())){
                throw  new RuntimeException("fetch schema not allow empty.") ;
        }

        // A timeout of 0 or less is rejected; for example, 0 throws and 1 is the smallest accepted
        // value.
        if(request.getFetchTimeout() < 1){
            throw  new RuntimeException("fetch timeout must be > 0") ;
        }else {
            getSchemaLiveDataConsumer(request.getSchema()).doFetch(request.getCmd(),request.getParmas(),request.getFetchTimeout(),listener);
        }
    }

    public void fetchData(String schema, int cmd,ContentValues params ,LiveData.GetListener listener) {
        LiveDataListenerHolder liveDataConsumer = getSchemaLiveDataConsumer(schema);
        // Same as the request form but with a fixed 5000 ms timeout.
        liveDataConsumer.doFetch(cmd,params, 5000L,listener);
    }

    public void fetchData(String schema, int cmd, LiveData.GetListener listener) {
        LiveDataListenerHolder liveDataConsumer = getSchemaLiveDataConsumer(schema);
        // Fixed 5000 ms timeout and no parameters.
        liveDataConsumer.doFetch(cmd,null, 5000L,listener);
    }
}

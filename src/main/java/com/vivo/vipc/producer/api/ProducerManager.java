/*
 * Keeps one process-wide producer manager of type 0, with its own work thread and this app's
 * package name, and writes live-data rows to this app's notification table. Each writer builds a
 * table action, lets the caller's builder fill it, runs it on the calling thread with no following
 * processor, and reduces the result to a uri or a row count. Outcomes also reach observers through
 * BaseManager's callback proxy.
 */
package com.vivo.vipc.producer.api;

import android.content.Context;
import android.net.Uri;

import com.vivo.vipc.common.database.action.insert.NotificationTableInsertAction;
import com.vivo.vipc.common.database.action.update.NotificationTableUpdateAction;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.livedata.LiveDataProducer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import observer.BaseManager;

/**
 * The producer side of this app: the live-data producers it registered, and the live-data rows
 * it writes to its own notification table, each flagged so consumers know it is live data.
 */
public final class ProducerManager extends BaseManager<ProducerManager, DatabaseActionCallBack> {
    private static volatile ProducerManager instance;
    private final List<LiveDataProducer> producers = new CopyOnWriteArrayList<>();

    private ProducerManager(Context context) {
        super(context, 0, null, null);
    }

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock, and the second
     * check stops two first callers from building two managers, each with its own work thread.
     * Only the first caller's context is kept.
     */
    public static ProducerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ProducerManager.class) {
                if (instance == null) {
                    instance = new ProducerManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public String getTag() {
        return "ProducerManager";
    }

    @Override
    public DatabaseActionCallBack getDatabaseActionCallBackProxy() {
        return new DatabaseActionCallBackProxy();
    }

    public LiveDataProducer[] getLiveDataProducers() {
        return producers.toArray(new LiveDataProducer[0]);
    }

    /**
     * The new row's uri, or null when nothing was written.
     */
    public Object insertLiveDataNotificationSync(Long publishId, String schema, InsertAction2 builder, int encryptType) {
        // The arg_livedata_action=true parameter marks the write as live data. The schema is
        // passed as both module path and notification id.
        Uri uri = NotificationTable.getTableUri().buildUpon().appendQueryParameter("arg_livedata_action", "true").build();
        NotificationTableInsertAction insert = NotificationTableInsertAction.create(mContext, uri, 2102,
                mDatabaseActionCallBack, mPkgName, schema, schema, null, null, -1, -1, encryptType);
        Object result = builder.buildInsert(insert).after(null).executeOnCurrentThread();
        // The executed insert yields a list, and its first element is returned. A non-list or
        // empty result gives null.
        return result instanceof List && !((List<?>) result).isEmpty() ? ((List<?>) result).get(0) : null;
    }

    /**
     * The number of rows updated.
     */
    public int updateLiveDataNotificationSync(long rowId, String schema, UpdateAction2 builder) {
        // The uri is built from this app's package and rowId and flagged as a live-data action.
        // Any result that is not an Integer counts as 0 rows.
        Uri uri = NotificationTable.buildTabUri(mPkgName, rowId).buildUpon()
                .appendQueryParameter("arg_livedata_action", "true").build();
        NotificationTableUpdateAction update = NotificationTableUpdateAction.create(mContext, uri, 4102,
                mDatabaseActionCallBack, mPkgName, schema, schema);
        Object result = builder.buildUpdate(update).after(null).executeOnCurrentThread();
        return result instanceof Integer ? (Integer) result : 0;
    }
}

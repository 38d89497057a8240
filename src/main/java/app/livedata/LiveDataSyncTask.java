/*
 * Syncs one SimpleLiveData into its package's notification table. It finds an existing row by
 * module_path, then chooses a path: it deletes when the status is DELETE, updates through
 * NotificationUpdateCallback when a row exists, and otherwise inserts through LiveDataDbHelper
 * with type 1. Each write that succeeds is reported through manager.onProduceAndNotify. Time
 * elapsed since startTime is added to LiveDataManager.lastCleanupMs, except on the delete path,
 * which returns first.
 */
package app.livedata;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import app.device.DevicePowerUtils;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.internal.livedata.SimpleLiveData;
import com.vivo.vipc.livedata.LiveData;
import com.vivo.vipc.producer.api.ProducerManager;

/**
 * livedata数据库同步任务
 */
public class LiveDataSyncTask implements Runnable {

    public final LiveDataManager manager;
    public final SimpleLiveData liveData;
    public final Context context;
    public final int reservedInt;
    public final long startTime;

    public LiveDataSyncTask(LiveDataManager manager, SimpleLiveData liveData, Context context, int reservedInt, long startTime) {
        this.manager = manager;
        this.liveData = liveData;
        this.context = context;
        this.reservedInt = reservedInt;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        String schema = liveData.getSchema();
        int cmd = liveData.getCmd();

        String packageName = liveData.getPackageName();
        // For example, schema "weather" and cmd 3 give the key "weather-3".
        String module_path = schema + "-" + cmd;
        //查询是否存在，不存在插入，否则更新(schema cmd 同时存在)
        Long id = null;
        Cursor cursor = null;
        Uri uri = NotificationTable.buildTabUri(packageName);
        ContentProviderClient unstableclient = null;
        try {
            //get the provider
            unstableclient =
                context.getContentResolver().acquireUnstableContentProviderClient(uri);

            cursor = unstableclient.query(uri,null,"module_path=?",
                    new String[]{module_path},null);
            // Only the first matching row's _id is used. No match, or any failure while querying,
            // leaves id null, which routes a non-delete sync to insert.
            if (cursor !=null && cursor.moveToNext()){
                int idIndex = cursor.getColumnIndex("_id");
                id = cursor.getLong(idIndex);
            } else {
                DevicePowerUtils.logVipcWarn("LiveDataMananger","createRfreshLiveDataDBRunnable: can not find   id = null");
            }
        } catch (Exception e){
            DevicePowerUtils.logVipcError("LiveDataMananger",
                "createRfreshLiveDataDBRunnable: exception="+e.getMessage(),e);

        } catch (UnsatisfiedLinkError e) {
            DevicePowerUtils.logVipcErrorMessage("LiveDataMananger",
                "createRfreshLiveDataDBRunnable: error="+e);
        } finally {
            // The client and the cursor are each released in the finally block, with their own
            // exceptions ignored, whether or not the query worked.
            if(unstableclient != null) {
                try {
                    unstableclient.release();
                } catch (Exception e){
                }
            }
            if (cursor != null){
                try {
                    cursor.close();
                } catch (Exception e){
                }
            }
        }

        // If no ProducerManager is available, nothing is written, but the elapsed time is still
        // added below.
        ProducerManager singleton = ProducerManager.getInstance(context);

        if (null != singleton) {
            if (liveData.getStatus() == LiveData.Status.DELETE) {
                DevicePowerUtils.logVipcDebug("LiveDataMananger", "delete schema : " + schema + ", livedata = " + liveData.toString());
                if (id != null) {
                    // deleteLiveData addresses the row by _id, so the found id must be copied onto
                    // the object first.
                    liveData._id = id;
                    final boolean b = LiveDataDbHelper.deleteLiveData(context, liveData, true);
                    if (b) {
                        manager.onProduceAndNotify(false, "delete", liveData);
                    }
                } else {
                    DevicePowerUtils.logVipcWarn("LiveDataMananger", "delete schema fail, no exist : " + schema + ", livedata = " + liveData.toString());
                }
                return;
            } else {
                if (id != null) {
                    DevicePowerUtils.logVipcDebug("LiveDataMananger", "update schema : " + schema + ", livedata = " + liveData.toString());
                    // The found row id selects the row that the update rewrites.
                    final long reservedInt0 = id;
                    final SimpleLiveData liveData = this.liveData;
                    final String layoutPath = liveData.getNuwaLayoutPath();
                    String jsonContent = null;
                    if (liveData.data != null) {
                        try {
                            jsonContent = liveData.getDataAsString();
                        } catch (Exception ignored) {
                        }
                    }

                    byte[] blobData = null;
                    if (liveData.data != null) {
                        try {
                            blobData = liveData.getDataAsBlob();
                        } catch (Exception ignored) {
                        }
                    }
                    // 高32位为errorCode，低32位为version
                    long errorCodeAndVersion = ((long) liveData.version) & 0xffffffffL | (((long) liveData.errorCode) << 32) & 0xffffffff00000000L;
                    // The manager is notified only when at least one row was updated.
                    if (singleton.updateLiveDataNotificationSync(reservedInt0, liveData.getSchema(),
                            new NotificationUpdateCallback(jsonContent, layoutPath, liveData, errorCodeAndVersion, blobData)) > 0) {
                        manager.onProduceAndNotify(false, "update", liveData);
                    }
                } else {
                    // These are the same type and expiry values that NotificationUpdateCallback
                    // writes when updating.
                    final boolean b = LiveDataDbHelper.insertLiveData(singleton, context, liveData, 1, -2L, reservedInt);
                    if (b) {
                        manager.onProduceAndNotify(false, "insert", liveData);
                    }
                    DevicePowerUtils.logVipcDebug("LiveDataMananger", "insert schema : " + schema + ", livedata = " + liveData.toString());
                }
            }

        }
        // The interval is measured from startTime, not from the start of run, so it includes any
        // time before the task ran.
        long pastCleanUp = SystemClock.elapsedRealtime() - startTime;
        LiveDataManager.lastCleanupMs += pastCleanUp;
    }
}

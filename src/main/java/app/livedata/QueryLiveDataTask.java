/*
 * Handles a change in the notification store for one schema and row id. For the actions "update"
 * and "insert" it reads the row, marks it UPDATED or NEW, and posts its dispatch on the executor's
 * handler; any other action, or a missing row, ends without dispatch. A row with a positive fetch
 * id and an expiry above 1000 counts as a fetch reply. Such a row is handled only in the package
 * that requested it, where it is deleted from the store and then delivered as a fetch result.
 * Every other row goes out as a change notification.
 */
package app.livedata;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.device.DevicePowerUtils;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.internal.livedata.SimpleLiveData;
import com.vivo.vipc.livedata.LiveData;
import executor.TaskExecutor;

public class QueryLiveDataTask implements Runnable{

    public final String action;
    public final LiveDataManager manager;
    public final Uri uri;
    public final Context context;
    public final long fetchId;
    public final String schema;

    public QueryLiveDataTask(LiveDataManager manager, String action, Context context, String schema, long fetchId, Uri uri) {
        this.manager = manager;
        this.action = action;
        this.context = context;
        this.schema = schema;
        this.fetchId = fetchId;
        this.uri = uri;
    }

    @Override
    public void run() {
        /*0 = update, 1 = insert*/
        int flag;
        switch (action) {
            case "update":
                flag = 0;
                break;
            case "insert":
                flag = 1;
                break;
            default:
                /*never here*/
                DevicePowerUtils.logVipcErrorMessage("LiveDataMananger", " should not run here!!!!");
                return;
        }

        SimpleLiveData ld = queryLiveData(context, fetchId, schema);
        if (null == ld) {
            DevicePowerUtils.logVipcWarn("LiveDataMananger", " can't query LiveData  ,notifuUrl =  " + uri);
            return;
        }
        // Insert (flag 1) marks the data NEW, and update (flag 0) marks it UPDATED.
        ld.mStatus = (flag != 0) ? LiveData.Status.NEW : LiveData.Status.UPDATED;
        /*fetch request , no need to send to consumers*/
        boolean needSync = ld.getExpiredTime() > 1000L && ld.fetchId > 0L;

        /*send fetch data*/
        if (needSync) {
            /*fetch data must send from me */
            String myPackageName = manager.getPackageName(context);
            // Example: a row written by ProduceLiveDataTask has an expiry of now plus 5000 and a
            // fetch id of at least 1, so it is a fetch reply and is skipped unless this package
            // made the request; a refresh row with fetch id 0 goes out as a change notification.
            if (!myPackageName.equals(ld.fetchFromPkgName)) {
                DevicePowerUtils.logVipcDebug("LiveDataMananger", " no my fetch data, skip!");
                return;
            }

            /*deletedata*/
            if (!LiveDataDbHelper.deleteLiveData(context, ld, false)) {
                // A failed delete is only logged; the data is still dispatched.
                DevicePowerUtils.logVipcWarn("LiveDataMananger", " delete fetch liveData fail!!!!");
            }
        }

        // Dispatch happens on the handler thread, not on the thread running this task.
        TaskExecutor.getInstance().handler.post(new Runnable() {
            @Override public void run() {
                manager.dispatchLiveData(needSync, ld);
            }
        });
    }

    /**
     * reads the notification row of the given id and converts it to a liveData, null if not found or on error
     */
    private static SimpleLiveData queryLiveData(Context context, long id, String schema) {
        // The row URI is built from the schema and the row id, which is the fetch id passed to
        // this task.
        Uri tabUri = NotificationTable.buildTabUri(schema, id);
        ContentProviderClient client = null;
        Cursor cursor = null;
        NotificationTableEntity entity = null;
        try {
            // If no provider matches, this returns null and the query below throws; the catch
            // turns that into a null result.
            client = context.getContentResolver().acquireUnstableContentProviderClient(tabUri);
            cursor = client.query(tabUri, NotificationTable.FULL_PROJECTION.getColumnNames(), "", null, null);
            // Only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                entity = new NotificationTableEntity(context, cursor);
            } else {
                DevicePowerUtils.logVipcWarn("LiveDataUtil", "queryLiveData: can not find   id = " + id);
            }
        } catch (Exception e) {
            entity = null;
            DevicePowerUtils.logVipcError("LiveDataUtil", "queryLiveData: exception=" + e.getMessage(), e);
        } catch (UnsatisfiedLinkError e) {
            entity = null;
            DevicePowerUtils.logVipcWarn("LiveDataUtil", "queryLiveData: error=" + e);
        } finally {
            // Both the client and the cursor are released even after a failure, and errors while
            // closing are ignored.
            if (client != null) {
                try {
                    client.release();
                } catch (Exception ignored) {
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }

        if (entity == null) {
            return null;
        }
        // The -2 given here is replaced by the stored error code a few lines below.
        SimpleLiveData ld = new SimpleLiveData(null, -2, null);
        byte[] blobData;
        // The blob is used only when the JSON text is empty and a blob exists; otherwise the JSON
        // text is used, even if empty.
        if (TextUtils.isEmpty(entity.mNuwaJsonContent) && (blobData = entity.mBlobData) != null) {
            ld.data = blobData;
        } else {
            ld.data = entity.mNuwaJsonContent;
        }
        ld._id = entity.mId;
        // The priority column holds cmd, the notification id column holds the schema, and the
        // reserved columns hold the layout path, the requesting package, the fetch id, the packed
        // version and error code, and the error message.
        ld.cmd = entity.mPriority;
        ld.schema = entity.mNotificationId;
        ld.nuwaLayoutPath = entity.mReservedText0;
        ld.updateTime = entity.mUpdatedTime;
        ld.packageName = entity.mProducerPkgName;
        ld.fetchFromPkgName = entity.mReservedText1;
        ld.fetchId = entity.mReservedInt1;
        ld.setExpiredTime(entity.mExpiredTime);
        /*low 32 bits hold the version, high 32 bits the error code*/
        long packed = entity.mReservedInt0;
        ld.version = (int) (packed & 0xffffffffL);
        // Example: a stored value of 0x0000000500000003 gives version 3 and error code 5; for high
        // bits 0xFFFFFFFA the sign-extending shift yields error code -6.
        ld.errorCode = (int) ((packed & ~0xffffffffL) >> 32);
        ld.errorMsg = entity.mReservedText2;
        return ld;
    }
}

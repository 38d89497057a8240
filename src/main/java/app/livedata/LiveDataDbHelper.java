/*
 * Writes and removes live data rows in a producer package's notification table. insertLiveData
 * serialises the data both as a string and as a blob and packs errorCode and version into one
 * long. It then hands ProducerManager a callback that fills every column of the new row.
 * deleteLiveData builds a row URI from the object's _id with action query flags and deletes
 * through an unstable provider client. Both methods catch their failures and report the outcome
 * only as a boolean.
 */
package app.livedata;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;

import app.device.DevicePowerUtils;
import observer.BaseManager;
import com.vivo.vipc.common.database.action.insert.NotificationTableInsertAction;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.internal.livedata.SimpleLiveData;
import com.vivo.vipc.producer.api.ProducerManager;

/**
 * livedata数据库的插入与删除
 */
public class LiveDataDbHelper {

    /**
     * 插入数据库
     */
    public static boolean insertLiveData(ProducerManager notificationSingleton, Context context, SimpleLiveData liveData, int type, long expiredTime, int reservedInt) {
        final String nuwaLayoutPath = liveData.getNuwaLayoutPath();
        String schema = liveData.getSchema();
        String jsonContent = null;
        // Each form is tried separately and its exception swallowed, so a failed string form still
        // lets the blob be stored; null data leaves both null.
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

        // Only type 2 passes fetchId as the publish id; every other type passes null.
        boolean isSync = type == 2;
        Long publishId = null;
        if (isSync) {
            publishId = new Long(liveData.fetchId);
        } else {
            liveData.getSchema();
            liveData.getCmd();
        }
        // 高32位为errorCode，低32位为version
        long errorCodeAndVersion = ((long) liveData.version) & 0xffffffffL | (((long) liveData.errorCode) << 32) & 0xffffffff00000000L;
        // The expiry is written both onto the object and into the row below.
        liveData.setExpiredTime(expiredTime);
        final String finalJsonContent = jsonContent;
        final byte[] finalBlobData = blobData;
        // The locals are copied into finals so the anonymous callback can capture them. Besides
        // the packed long, the row gets the layout path in reservedText0, fetchId in reservedInt1,
        // reservedInt passed through to reservedInt2, and cmd as its priority.
        Object res = notificationSingleton.insertLiveDataNotificationSync(publishId, schema, new BaseManager.InsertAction2() {
            @Override
            public NotificationTableInsertAction buildInsert(NotificationTableInsertAction insert) {
                return (NotificationTableInsertAction) insert.beginBuildEntity().
                        setNuwaJsonContent(finalJsonContent)
                        .setDeepLink("")
                        .setReservedText0(nuwaLayoutPath)
                        .setProducerPkgName(liveData.getPackageName())
                        .setReservedInt0(errorCodeAndVersion)
                        .setReservedInt1(liveData.fetchId)
                        .setReservedInt2(reservedInt)
                        .setReservedText1(liveData.fetchFromPkgName)
                        .setReservedText2(liveData.errorMsg)
                        .setBlobData(finalBlobData)
                        .setType(type)
                        .setPriority(liveData.getCmd())
                        .setExpiredTime(expiredTime)
                        .endBuildEntity();
            }
        }, reservedInt);
        // Any non-null result from the insert counts as success.
        if (res != null) {
            return true;
        }
        return false;
    }

    /**
     * 从数据库删除
     */
    public static boolean deleteLiveData(Context context, SimpleLiveData liveData, boolean arg_livedata_action) {
        DevicePowerUtils.logVipcDebug("LiveDataUtil", "notify: " + arg_livedata_action + " , deleteLiveData : " + liveData);
        // The row is addressed by _id, so callers must set it before deleting, as LiveDataSyncTask
        // does.
        Uri.Builder builder = NotificationTable.buildTabUri(liveData.getPackageName()).buildUpon().
                appendPath(liveData._id + "");
        // This flag is always "true"; the boolean parameter only decides whether cmd and schema
        // are appended.
        builder.appendQueryParameter("arg_livedata_action", "true");
        if (arg_livedata_action) {
            builder.appendQueryParameter("cmd", liveData.cmd + "").
                    appendQueryParameter("schema", liveData.schema + "");
        }
        Uri uri = builder.build();
        ContentProviderClient unstableclient = null;
        try {
            //get the provider
            unstableclient =
                    context.getContentResolver().acquireUnstableContentProviderClient(uri);

            // If no provider matches, the client is null and this call throws; the exception is
            // caught below and the method returns false.
            int result = unstableclient.delete(uri, "", null);

            return result > 0;
        } catch (Exception e) {
            DevicePowerUtils.logVipcWarnThrowable("LiveDataUtil",
                    "deleteLiveData: exception=" + e.getMessage(), e);
        } catch (UnsatisfiedLinkError e) {
            DevicePowerUtils.logVipcWarn("LiveDataUtil",
                    "deleteLiveData: error=" + e);
        } finally {
            // This release also runs after the successful return above, once the result has been
            // computed.
            if (unstableclient != null) {
                try {
                    unstableclient.release();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

}

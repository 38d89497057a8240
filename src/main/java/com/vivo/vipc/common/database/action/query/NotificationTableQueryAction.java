/*
 * Queries notification rows from a content provider, filtered by producer package, module path and
 * notification id, and hands the parsed entities to the callback's onGetNotificationsDone. The
 * constructor feeds the three filters and the fuzzy-mode flag into the where-clause builder. The
 * inherited executeOnCurrentThread then runs the query with this class's projection, sort order
 * and row parser, and this class reports the filled list together with the original filter values.
 * When the URI ends in a positive numeric id, no built where clause is sent.
 */
package com.vivo.vipc.common.database.action.query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.vipc.common.database.action.untils.NotificationEntityBuilderDelegate;
import com.vivo.vipc.common.database.action.untils.ProjectionMap;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.database.tables.NotificationTable;

import java.util.ArrayList;

/**
 * @Description 查询多个Notification的数据库查询action
 */
public final class NotificationTableQueryAction extends QueryAction<NotificationTableQueryAction
        , NotificationEntityBuilderDelegate<NotificationTableQueryAction>
        , NotificationTableEntity> {

    private static final String TAG = "NotificationTableQueryAction";

    /**
     * The three filter values are kept so the completion callback can echo back exactly what was
     * asked for.
     */
    private final String mProducerPkgName;
    private final String mModulePath;
    private final String mNotificationId;

    public NotificationTableQueryAction(Context context, Uri uri, int actionId,
                                        DatabaseActionCallBack databaseActionCallBack,
                                        String producerPkgName, String modulePath, String notificationId,
                                        boolean isModulePathFuzzyMode) {
        super(context, uri, actionId, databaseActionCallBack);
        mProducerPkgName = producerPkgName;
        mModulePath = modulePath;
        mNotificationId = notificationId;
        // The filters are recorded in the builder at construction time, so the where clause is
        // fixed before any call to executeOnCurrentThread.
        beginBuildExactlyWhere()
                .setProducerPkgName(producerPkgName)
                .setModulePath(modulePath)
                .setNotificationId(notificationId)
                .setIsModulePathFuzzyMode(isModulePathFuzzyMode)
                .endBuildExactlyWhere();
    }

    /**
     * Static factory that forwards every argument unchanged to the constructor.
     */
    public static NotificationTableQueryAction create(Context context, Uri uri, int actionId,
                                                      DatabaseActionCallBack callBack, String producerPkgName,
                                                      String modulePath, String notificationId,
                                                      boolean isModulePathFuzzyMode) {
        return new NotificationTableQueryAction(context, uri, actionId, callBack, producerPkgName,
                modulePath, notificationId, isModulePathFuzzyMode);
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableQueryAction> createBuildExactlyWhere() {
        return new NotificationEntityBuilderDelegate<>(this);
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableQueryAction> beginBuildExactlyWhere() {
        return (NotificationEntityBuilderDelegate<NotificationTableQueryAction>) super.beginBuildExactlyWhere();
    }

    @Override
    public String buildExactlyWhere() {
        // Example: a URI ending in "/42" yields 42, so null is returned and the base query sends
        // no built selection. A URI ending in a non-numeric segment makes parseLong throw, which
        // gives -1 and falls back to the built clause.
        long id = getIdFromUri(mUri);
        return (id > 0) ? null : super.buildExactlyWhere();
    }

    @Override
    public int getType() {
        // Type code for this action, distinct from the register query's 3001.
        return 3002;
    }

    @Override
    public String getDefaultLimit() {
        // With null here and no setLimit call, the base class appends no query_limit parameter.
        return null;
    }

    @Override
    public ProjectionMap getDefaultProjectMap(int versionCode) {
        // Example: versionCode 2 selects FULL_PROJECTION_OLD, and versionCode 3 or higher selects
        // FULL_PROJECTION. The base class uses this only when no projection was set.
        return versionCode >= 3 ? NotificationTable.FULL_PROJECTION : NotificationTable.FULL_PROJECTION_OLD;
    }

    @Override
    public String getDefaultSortOrder() {
        // Used only when mSortOrder is empty. Rows order by expired_time (SQL default ascending),
        // then priority ascending, then most recently updated first.
        return "expired_time,priority ASC,updated_time DESC";
    }

    @Override
    public NotificationTableEntity parseEntity(Cursor cursor) {
        return new NotificationTableEntity(mContext, cursor);
    }

    @Override
    public ArrayList<NotificationTableEntity> executeOnCurrentThread(int versionCode) {
        // The base call fills mExecuteResult or reports its own error. The completion callback
        // below still fires on failure paths, with whatever was collected, possibly an empty list.
        super.executeOnCurrentThread(versionCode);
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack.onGetNotificationsDone(mActionId,
                    mTriggeredReason,
                    mProducerPkgName,
                    mModulePath,
                    mNotificationId,
                    mExecuteResult);
        }
        return mExecuteResult;
    }

    @Override
    public ActionProcessor after(ActionProcessor actionProcessor) {
        // Adds the module path as a query parameter to mUri before the base after runs. Because
        // executeOnCurrentThread builds its query from mUri, the parameter travels with the query.
        mUri = mUri.buildUpon().appendQueryParameter("arg_module_path", mModulePath).build();
        return super.after(actionProcessor);
    }

    private static long getIdFromUri(Uri uri) {
        try {
            // Long.parseLong also throws NumberFormatException for a null segment, so a URI with
            // no path yields -1 as well.
            return Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public String toString() {
        // This string appears in the debug log written at the start of executeOnCurrentThread.
        return "NotificationTableQueryAction{" +
                "mProducerPkgName='" + mProducerPkgName + '\'' +
                ", mModulePath='" + mModulePath + '\'' +
                ", mNotificationId='" + mNotificationId + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}

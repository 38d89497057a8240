/*
 * Builds an update of one notification row. The constructor stamps the entity with the current
 * time and hands producer package, module path and notification id to the where builder; callers
 * may add more fields through beginBuildEntity(). after() adds the module path to mUri as a query
 * parameter. buildExactlyWhere() lets an _id parameter on mUri replace the built clause.
 * executeOnCurrentThread() runs the base update and then reports the outcome through
 * onUpdateNotificationDone.
 */
package com.vivo.vipc.common.database.action.update;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.common.database.action.untils.NotificationEntityBuilderDelegate;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.processor.ActionProcessor;

/**
 * 更新通知表记录动作
 */
public final class NotificationTableUpdateAction extends UpdateAction<NotificationTableUpdateAction,
        NotificationEntityBuilderDelegate<NotificationTableUpdateAction>> {
    private static final String TAG = "NotificationTableUpdateAction";

    /**
     * The three identifiers are kept for onUpdateNotificationDone and toString; mModulePath is
     * also sent as a query parameter in after().
     */
    private final String mProducerPkgName;

    private final String mModulePath;

    private final String mNotificationId;

    public NotificationTableUpdateAction(Context context, Uri providerUri, int actionId,
            DatabaseActionCallBack actionCallBack,
            String producerPkgName,
            String modulePath,
            String notificationId) {
        super(context, providerUri, actionId, actionCallBack);
        mProducerPkgName = producerPkgName;
        mModulePath = modulePath;
        mNotificationId = notificationId;
        // One timestamp taken at construction becomes the updated time, so the stored value
        // reflects when the action was created, not when it ran.
        final long currentTime = System.currentTimeMillis();
        ((NotificationEntityBuilderDelegate) beginInternalBuildEntity())
                .setUpdatedTime(currentTime)
                .endBuildEntity();
        // The three keys are handed to the where builder; buildExactlyWhere() later turns them
        // into the clause unless mUri carries an _id.
        beginBuildExactlyWhere()
                .setProducerPkgName(producerPkgName)
                .setModulePath(modulePath)
                .setNotificationId(notificationId)
                .endBuildExactlyWhere();
    }

    /**
     * 创建一个更新通知记录的行为接口
     */
    public static NotificationTableUpdateAction create(Context context, Uri providerUri, int actionId,
            DatabaseActionCallBack actionCallBack,
            String producerPkgName,
            String modulePath,
            String notificationId) {
        return new NotificationTableUpdateAction(context, providerUri, actionId, actionCallBack, producerPkgName,
                modulePath, notificationId);
    }

    @Override
    public ActionProcessor after(ActionProcessor to) {
        // Adds the module path as arg_module_path to mUri before the base class's after()
        // continues, so the provider receives it with the update request.
        mUri = mUri.buildUpon()
                .appendQueryParameter("arg_module_path", mModulePath)
                .build();
        return super.after(to);
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableUpdateAction> createBuildEntity() {
        return new NotificationEntityBuilderDelegate<>(this);
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableUpdateAction> beginBuildEntity() {
        return (NotificationEntityBuilderDelegate<NotificationTableUpdateAction>) super.beginBuildEntity();
    }

    @Override
    public String buildExactlyWhere() {
        // An _id query parameter on mUri takes precedence: with _id=42 the clause becomes "_id =
        // 42" and the three identifier keys are not used. An absent or empty _id falls back to the
        // clause built from them.
        final String _id = mUri.getQueryParameter("_id");
        if (!TextUtils.isEmpty(_id)) {
            return "_id = " + _id;
        } else {
            return super.buildExactlyWhere();
        }
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableUpdateAction> createBuildExactlyWhere() {
        return new NotificationEntityBuilderDelegate<>(this);
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableUpdateAction> beginBuildExactlyWhere() {
        return (NotificationEntityBuilderDelegate<NotificationTableUpdateAction>) super.beginBuildExactlyWhere();
    }

    @Override
    public Integer executeOnCurrentThread(int triggeredReason) {
        // The base class runs the update and sets mExecuteResult. The callback below fires even
        // when that run was skipped or failed, and then carries 0 or the earlier result.
        super.executeOnCurrentThread(triggeredReason);
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack.onUpdateNotificationDone(mActionId, mTriggeredReason, mProducerPkgName, mModulePath,
                    mNotificationId, mExecuteResult);
        }
        return mExecuteResult;
    }

    @Override
    public int getType() {
        // Each subclass overrides the base value of 0 with its own type code.
        return 2002;
    }

    @Override
    public String toString() {
        return "NotificationTableUpdateAction{" +
                "mProducerPkgName='" + mProducerPkgName + '\'' +
                ", mModulePath='" + mModulePath + '\'' +
                ", mNotificationId='" + mNotificationId + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}

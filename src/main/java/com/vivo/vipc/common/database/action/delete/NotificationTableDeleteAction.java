/*
 * Deletes notification records matched by producer package, module path and notification id, then
 * reports the deleted count through onDeleteNotificationDone. The constructor fixes the where
 * clause through a NotificationEntityBuilderDelegate chain. after tags the Uri with the module
 * path before handing off to the processor. executeOnCurrentThread wraps the base delete so that
 * the completion callback fires whether or not the delete succeeded.
 */
package com.vivo.vipc.common.database.action.delete;

import android.content.Context;
import android.net.Uri;

import com.vivo.vipc.common.database.action.untils.NotificationEntityBuilderDelegate;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.processor.ActionProcessor;

/**
 * 删除通知的
 */
public final class NotificationTableDeleteAction extends DeleteAction<NotificationTableDeleteAction, NotificationEntityBuilderDelegate<NotificationTableDeleteAction>> {
    private static final String TAG = "NotificationTableDeleteAction";
    /**
     * These three fields echo the request in the completion callback and in toString, and
     * mModulePath also goes into the Uri. Which rows match is decided by the where clause built in
     * the constructor.
     */
    private final String mProducerPkgName;
    private final String mModulePath;
    private final String mNotificationId;

    public NotificationTableDeleteAction(Context context, Uri uri, int actionId, DatabaseActionCallBack callBack, String producerPkgName, String modulePath, String notificationId, boolean isModulePathFuzzyMode) {
        super(context, uri, actionId, callBack);
        mProducerPkgName = producerPkgName;
        mModulePath = modulePath;
        mNotificationId = notificationId;
        // Built once at construction, from the same arguments stored above, before any execution
        // can read it.
        beginBuildExactlyWhere()
                .setProducerPkgName(producerPkgName)
                .setModulePath(modulePath)
                .setNotificationId(notificationId)
                .setIsModulePathFuzzyMode(isModulePathFuzzyMode)
                .endBuildExactlyWhere();
    }

    public static NotificationTableDeleteAction create(Context context, Uri uri, int actionId, DatabaseActionCallBack callBack, String producerPkgName, String modulePath, String notificationId, boolean isModulePathFuzzyMode) {
        return new NotificationTableDeleteAction(context, uri, actionId, callBack, producerPkgName, modulePath, notificationId, isModulePathFuzzyMode);
    }

    @Override
    public ActionProcessor after(ActionProcessor actionProcessor) {
        // Appends the module path as a query parameter; for example, a module path "m1" adds
        // ?arg_module_path=m1 to the Uri before the base handling runs.
        mUri = mUri.buildUpon()
                .appendQueryParameter("arg_module_path", mModulePath)
                .build();
        return super.after(actionProcessor);
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableDeleteAction> beginBuildExactlyWhere() {
        // Narrows the base delegate type so that the constructor's chain can reach the
        // notification-specific setters.
        return (NotificationEntityBuilderDelegate<NotificationTableDeleteAction>) super.beginBuildExactlyWhere();
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableDeleteAction> createBuildExactlyWhere() {
        return new NotificationEntityBuilderDelegate<NotificationTableDeleteAction>(this);
    }

    @Override
    public Integer executeOnCurrentThread(int triggeredReason) {
        // The base return value is ignored, because mExecuteResult holds the same count and is
        // read below.
        super.executeOnCurrentThread(triggeredReason);
        if (mDatabaseActionCallBack != null) {
            // Fires even after a failed or skipped delete, with a count of 0 for a fresh action,
            // so a listener may get both an error callback and this one.
            mDatabaseActionCallBack.onDeleteNotificationDone(mActionId, mTriggeredReason, mProducerPkgName, mModulePath, mNotificationId, mExecuteResult);
        }
        return mExecuteResult;
    }

    @Override
    public int getType() {
        return 4002;
    }

    @Override
    public String toString() {
        return "NotificationTableDeleteAction{" +
                "mProducerPkgName='" + mProducerPkgName + '\'' +
                ", mModulePath='" + mModulePath + '\'' +
                ", mNotificationId='" + mNotificationId + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}

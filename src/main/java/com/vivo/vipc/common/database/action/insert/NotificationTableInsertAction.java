/*
 * Inserts one notification row. The constructor fills the notification entity with the caller's
 * fields and two fresh timestamps. after() adds the module path to the Uri as a query parameter,
 * and executeOnCurrentThread runs the base insert and then reports the outcome through
 * onInsertNotificationDone. The package name, module path and notification id are kept as fields
 * so that the completion callback and toString can still use them once the entity is built.
 */
package com.vivo.vipc.common.database.action.insert;

import android.content.Context;
import android.net.Uri;

import com.vivo.vipc.common.database.action.untils.NotificationEntityBuilderDelegate;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.processor.ActionProcessor;

public final class NotificationTableInsertAction extends InsertAction<NotificationTableInsertAction, NotificationEntityBuilderDelegate<NotificationTableInsertAction>> {
    private static final String TAG = "NotificationTableInsertAction";

    private final String mProducerPkgName;
    private final String mModulePath;
    private final String mNotificationId;

    /**
     * description: 加密类型
     */
    private final int mEncryptType;

    public NotificationTableInsertAction(Context context, Uri uri, int actionId, DatabaseActionCallBack databaseActionCallBack,
                                          String producerPkgName, String modulePath, String notificationId,
                                          String nuwaJsonContent, String deepLink, int priority,
                                          long expiredTime, int encryptType) {
        super(context, uri, actionId, databaseActionCallBack);
        this.mProducerPkgName = producerPkgName;
        this.mModulePath = modulePath;
        this.mNotificationId = notificationId;
        this.mEncryptType = encryptType;
        // Created and updated times come from two separate currentTimeMillis calls, so they can
        // differ by a millisecond.
        beginInternalBuildEntity()
                .setProducerPkgName(producerPkgName)
                .setModulePath(modulePath)
                .setNotificationId(notificationId)
                .setNuwaJsonContent(nuwaJsonContent)
                .setDeepLink(deepLink)
                .setPriority(priority)
                .setCreatedTime(System.currentTimeMillis())
                .setUpdatedTime(System.currentTimeMillis())
                .setExpiredTime(expiredTime)
                .setReservedInt2(encryptType)
                .endBuildEntity();
    }

    @Override
    public ActionProcessor after(ActionProcessor next) {
        mUri = mUri.buildUpon()
                .appendQueryParameter("arg_module_path", mModulePath)
                .build();
        return super.after(next);
    }

    /**
     * Narrows the inherited return type to the notification delegate, so callers can chain its
     * setters without casting.
     */
    @Override
    public NotificationEntityBuilderDelegate<NotificationTableInsertAction> beginBuildEntity() {
        return (NotificationEntityBuilderDelegate<NotificationTableInsertAction>) super.beginBuildEntity();
    }

    @Override
    public NotificationEntityBuilderDelegate<NotificationTableInsertAction> createBuildEntity() {
        return new NotificationEntityBuilderDelegate<>(this);
    }

    /**
     * Static factory that passes its arguments straight to the constructor.
     */
    public static NotificationTableInsertAction create(Context context, Uri uri, int actionId, DatabaseActionCallBack databaseActionCallBack,
                                                       String producerPkgName, String modulePath, String notificationId,
                                                       String nuwaJsonContent, String deepLink, int priority,
                                                       long expiredTime, int encryptType) {
        return new NotificationTableInsertAction(context, uri, actionId, databaseActionCallBack,
                producerPkgName, modulePath, notificationId,
                nuwaJsonContent, deepLink, priority,
                expiredTime, encryptType);
    }

    /**
     * The callback fires after every run, whether the insert succeeded, was skipped or failed. On
     * a failure, a non-null callback therefore hears twice: once through the error callback in the
     * base class and once here, with the unchanged mExecuteResult.
     */
    @Override
    public Uri executeOnCurrentThread(int timeout) {
        super.executeOnCurrentThread(timeout);

        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack.onInsertNotificationDone(mActionId, mTriggeredReason, mProducerPkgName, mModulePath, mNotificationId, mExecuteResult);
        }

        return mExecuteResult;
    }

    /**
     * 1002 marks notification inserts, distinct from register inserts (1001) and the base class
     * (0).
     */
    @Override
    public int getType() {
        return 1002;
    }

    @Override
    public String toString() {
        return "NotificationTableInsertAction{" +
                "mProducerPkgName='" + mProducerPkgName + '\'' +
                ", mEncryptType=" + mEncryptType+
                ", mModulePath='" + mModulePath + '\'' +
                ", mNotificationId='" + mNotificationId + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}

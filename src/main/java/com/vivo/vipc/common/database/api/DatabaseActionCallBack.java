/*
 * Callback surface for the database layer. One method per kind of action reports completion with
 * the action id and trigger reason, the keys that picked the rows (type, package, module path,
 * notification id) and the result: a new row URI, an affected-row count or a list of entities. Two
 * further methods report whether a producer's provider can be reached, and onDatabaseError carries
 * the exception or error of a failed action.
 */
package com.vivo.vipc.common.database.api;

import android.net.Uri;

import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;

import java.util.ArrayList;

/**
 * Told the outcome of each database action, and whether a producer's provider can be reached.
 */
public interface DatabaseActionCallBack {
    void onProducerAvailable(int source, String producerPkgName);

    /**
     * Unlike onProducerAvailable, this also carries the id and reason of the action that found the
     * provider unreachable.
     */
    void onProducerUnavailable(int source, int actionId, int triggeredReason, String producerPkgName);

    void onRegisterModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, Uri resultUri);

    void onUnregisterModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, int rowDeleted);

    void onUpdateModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, int rowUpdated);

    void onGetModulesDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, ArrayList<RegisterTableEntity> registerTableEntity);

    void onInsertNotificationDone(int actionId, int triggeredReason, String producerPkgName, String modulePath, String notificationId, Uri resultUri);

    void onUpdateNotificationDone(int actionId, int triggeredReason, String producerPkgName, String modulePath, String notificationId, int rowUpdated);

    void onDeleteNotificationDone(int actionId, int triggeredReason, String producerPkgName, String modulePath, String notificationId, int rowDeleted);

    void onGetNotificationsDone(int actionId, int triggeredReason, String producerPkgName, String modulePath, String notificationId, ArrayList<NotificationTableEntity> notificationTableEntity);

    void onDatabaseError(int actionId, int triggeredReason, Exception exception, Error error);
}

/*
 * Supplies a DatabaseActionCallBack whose every method only formats its arguments into one debug
 * line and hands it to DevicePowerUtils.logVipcDebug. No method returns a value, changes state or
 * calls another callback, so the events may arrive in any order and any number of times. The only
 * state is the tag fixed at construction. Because the class is public and not final, a subclass
 * can override just the events it needs and keep this logging for the rest.
 */
package com.vivo.vipc.common.database.api;

import android.net.Uri;

import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;

import java.util.ArrayList;

import app.device.DevicePowerUtils;

/**
 * Serves as a default listener: an instance can be passed wherever a DatabaseActionCallBack is
 * needed, and every event then produces one log line.
 */
public class DatabaseActionCallBackBase implements DatabaseActionCallBack {
    /**
     * Default tag, used only by the no-argument constructor.
     */
    private static final String TAG = "DatabaseActionCallBackBase";
    /**
     * Final and set once by a constructor, so every log line from one instance carries the same
     * tag.
     */
    private final String mTag;

    /**
     * Leaves the tag as the class name, so lines from all such instances share one tag.
     */
    public DatabaseActionCallBackBase() {
        this.mTag = TAG;
    }

    /**
     * Stores the given tag without any check, so callers can tell their own instances apart in the
     * log.
     */
    public DatabaseActionCallBackBase(String tag) {
        this.mTag = tag;
    }

    @Override // com.vivo.vipc.common.database.api.DatabaseActionCallBack
    public void onProducerAvailable(int source, String producerPkgName) {
        // String concatenation prints a null package name as the text "null" instead of failing,
        // and the same holds in every method here.
        DevicePowerUtils.logVipcDebug(mTag, "onProducerAvailable: source=" + source + ",producerPkgName=" + producerPkgName);
    }

    @Override // com.vivo.vipc.common.database.api.DatabaseActionCallBack
    public void onProducerUnavailable(int source, int actionId, int triggeredReason, String producerPkgName) {
        // Every callback logs with mTag, the tag chosen by the constructor that was used.
        DevicePowerUtils.logVipcDebug(mTag, "onProducerUnavailable: source=" + source + ",actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",producerPkgName=" + producerPkgName);
    }

    @Override // com.vivo.vipc.common.database.api.DatabaseActionCallBack
    public void onRegisterModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, Uri resultUri) {
        // resultUri goes through its toString, so a null result Uri is logged as "null".
        DevicePowerUtils.logVipcDebug(mTag, "onRegisterModuleDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",type=" + type + ",pkgName=" + pkgName + ",modulePath=" + modulePath + ",resultUri=" + resultUri);
    }

    @Override // com.vivo.vipc.common.database.api.DatabaseActionCallBack
    public void onUnregisterModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, int rowDeleted) {
        // rowDeleted is logged as it arrives; a zero count still produces a normal line, not an
        // error line.
        DevicePowerUtils.logVipcDebug(mTag, "onUnregisterModuleDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",type=" + type + ",pkgName=" + pkgName + ",modulePath=" + modulePath + ",rowDeleted=" + rowDeleted);
    }

    @Override // com.vivo.vipc.common.database.api.DatabaseActionCallBack
    public void onUpdateModuleDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, int rowUpdated) {
        DevicePowerUtils.logVipcDebug(mTag, "onUpdateModuleDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",type=" + type + ",pkgName=" + pkgName + ",modulePath=" + modulePath + ",rowUpdated=" + rowUpdated);
    }

    @Override // com.vivo.vipc.common.database.api.DatabaseActionCallBack
    public void onGetModulesDone(int actionId, int triggeredReason, int type, String pkgName, String modulePath, ArrayList<RegisterTableEntity> registerTableEntity) {
        // Printing the list calls ArrayList.toString, which in turn calls each entity's toString,
        // so a large result makes a long log line.
        DevicePowerUtils.logVipcDebug(mTag, "onGetModulesDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",type=" + type + ",pkgName=" + pkgName + ",modulePath=" + modulePath + ",entities=" + registerTableEntity);
    }

    @Override // com.vivo.vipc.common.database.api.DatabaseActionCallBack
    public void onInsertNotificationDone(int actionId, int triggeredReason, String producerPkgName, String modulePath, String notificationId, Uri resultUri) {
        // Logs the notification id next to the module path so that the insert can be matched with
        // later update or delete lines.
        DevicePowerUtils.logVipcDebug(mTag, "onInsertNotificationDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",producerPkgName=" + producerPkgName + ",modulePath=" + modulePath + ",notificationId=" + notificationId + ",resultUri=" + resultUri);
    }

    @Override // com.vivo.vipc.common.database.api.DatabaseActionCallBack
    public void onUpdateNotificationDone(int actionId, int triggeredReason, String producerPkgName, String modulePath, String notificationId, int rowUpdated) {
        // rowUpdated is only reported here; nothing is checked or retried when it is zero.
        DevicePowerUtils.logVipcDebug(mTag, "onUpdateNotificationDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",producerPkgName=" + producerPkgName + ",modulePath=" + modulePath + ",notificationId=" + notificationId + ",rowUpdated=" + rowUpdated);
    }

    @Override // com.vivo.vipc.common.database.api.DatabaseActionCallBack
    public void onDeleteNotificationDone(int actionId, int triggeredReason, String producerPkgName, String modulePath, String notificationId, int rowDeleted) {
        // Logged the same way as the update event, with a deleted-row count instead.
        DevicePowerUtils.logVipcDebug(mTag, "onDeleteNotificationDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",producerPkgName=" + producerPkgName + ",modulePath=" + modulePath + ",notificationId=" + notificationId + ",rowDeleted=" + rowDeleted);
    }

    @Override // com.vivo.vipc.common.database.api.DatabaseActionCallBack
    public void onGetNotificationsDone(int actionId, int triggeredReason, String producerPkgName, String modulePath, String notificationId, ArrayList<NotificationTableEntity> notificationTableEntity) {
        // As with modules, the whole entity list is printed through its toString.
        DevicePowerUtils.logVipcDebug(mTag, "onGetNotificationsDone: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",producerPkgName=" + producerPkgName + ",modulePath=" + modulePath + ",notificationId=" + notificationId + ",entities=" + notificationTableEntity);
    }

    @Override // com.vivo.vipc.common.database.api.DatabaseActionCallBack
    public void onDatabaseError(int actionId, int triggeredReason, Exception exception, Error error) {
        // Both exception and error are printed through concatenation, so either one may be null
        // and the line is still written.
        DevicePowerUtils.logVipcDebug(mTag, "onDatabaseError: actionId=" + actionId + ",triggeredReason=" + triggeredReason + ",exception=" + exception + ",error=" + error);
    }
}

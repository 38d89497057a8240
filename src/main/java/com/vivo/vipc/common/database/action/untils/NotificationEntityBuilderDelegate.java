/*
 * Chainable setters that copy each value into a NotificationTableEntity builder owned by the
 * delegate and return the delegate, so calls can be strung together before the action uses the
 * builder. The module path, notification id and created and updated times first pass through the
 * inherited checkInternalModifying() guard. Every other column is written straight through. The
 * fuzzy-mode flag is kept on the delegate itself, not in the builder.
 */
package com.vivo.vipc.common.database.action.untils;

import com.vivo.vipc.common.database.action.base.DatabaseAction;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;

/**
 * Fills a notification row, or the exact where clause of one, for an action. Module path,
 * notification id and the two times belong to the SDK and may only be set internally.
 */
public class NotificationEntityBuilderDelegate<DO extends DatabaseAction>
        extends DatabaseAction.EntityBuilderDelegate<DO, NotificationTableEntity.Builder> {
    /**
     * Public and false until setIsModulePathFuzzyMode sets it. It is never copied into the
     * builder.
     */
    public boolean isModulePathFuzzyMode;

    public NotificationEntityBuilderDelegate(DO action) {
        // The base constructor receives the action first. The builder is created right after it,
        // and every setter below dereferences it, so it has to exist before any setter runs.
        super(action);
        mBuilder = NotificationTableEntity.staticNewBuilder();
    }

    public NotificationEntityBuilderDelegate<DO> setProducerPkgName(String producerPkgName) {
        mBuilder.setProducerPkgName(producerPkgName);
        return this;
    }

    public NotificationEntityBuilderDelegate<DO> setModulePath(String modulePath) {
        // The guard runs before the write, so it sees the call before the builder's module path
        // changes.
        checkInternalModifying();
        mBuilder.setModulePath(modulePath);
        return this;
    }

    public NotificationEntityBuilderDelegate<DO> setNotificationId(String notificationId) {
        // The notification id goes through the same guard as the module path.
        checkInternalModifying();
        mBuilder.setNotificationId(notificationId);
        return this;
    }

    public NotificationEntityBuilderDelegate<DO> setCreatedTime(long createdTime) {
        // Both timestamps are SDK-owned columns and take the same guard as the module path and id.
        checkInternalModifying();
        mBuilder.setCreatedTime(createdTime);
        return this;
    }

    public NotificationEntityBuilderDelegate<DO> setUpdatedTime(long updatedTime) {
        checkInternalModifying();
        mBuilder.setUpdatedTime(updatedTime);
        return this;
    }

    /**
     * From here on, except for the fuzzy flag, setters write to the builder with no guard.
     */
    public NotificationEntityBuilderDelegate<DO> setNuwaJsonContent(String nuwaJsonContent) {
        mBuilder.setNuwaJsonContent(nuwaJsonContent);
        return this;
    }

    public NotificationEntityBuilderDelegate<DO> setDeepLink(String deepLink) {
        mBuilder.setDeepLink(deepLink);
        return this;
    }

    public NotificationEntityBuilderDelegate<DO> setPriority(int priority) {
        mBuilder.setPriority(priority);
        return this;
    }

    public NotificationEntityBuilderDelegate<DO> setExpiredTime(long expiredTime) {
        mBuilder.setExpiredTime(expiredTime);
        return this;
    }

    public NotificationEntityBuilderDelegate<DO> setType(int type) {
        mBuilder.setType(type);
        return this;
    }

    /**
     * The array is handed to the builder's setBlob as given.
     */
    public NotificationEntityBuilderDelegate<DO> setBlobData(byte[] blobData) {
        mBuilder.setBlob(blobData);
        return this;
    }

    /**
     * The reserved integer slots take long values. Only slots 0 to 2 of the reserved integers and
     * texts have setters here, although the table holds int0 to int4 and txt0 to txt19.
     */
    public NotificationEntityBuilderDelegate<DO> setReservedInt0(long value) {
        mBuilder.setReservedInt0(value);
        return this;
    }

    public NotificationEntityBuilderDelegate<DO> setReservedInt1(long value) {
        mBuilder.setReservedInt1(value);
        return this;
    }

    public NotificationEntityBuilderDelegate<DO> setReservedInt2(long value) {
        mBuilder.setReservedInt2(value);
        return this;
    }

    public NotificationEntityBuilderDelegate<DO> setReservedText0(String value) {
        mBuilder.setReservedText0(value);
        return this;
    }

    public NotificationEntityBuilderDelegate<DO> setReservedText1(String value) {
        mBuilder.setReservedText1(value);
        return this;
    }

    public NotificationEntityBuilderDelegate<DO> setReservedText2(String value) {
        mBuilder.setReservedText2(value);
        return this;
    }

    /**
     * Kept with the action; the where clause carries no arguments, so the module path is matched
     * exactly.
     */
    public NotificationEntityBuilderDelegate<DO> setIsModulePathFuzzyMode(boolean fuzzy) {
        isModulePathFuzzyMode = fuzzy;
        return this;
    }
}

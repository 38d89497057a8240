package com.vivo.vipc.consumer.api;

import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;

import java.util.ArrayList;

/**
 * A consumer's callback: the database outcomes, and a producer's notifications as they come,
 * go and change.
 */
public interface ConsumerCallback extends DatabaseActionCallBack {
    void onNewNotification(int triggeredReason, String producerPkgName, String modulePath, String notificationId,
                           ArrayList<NotificationTableEntity> entities);

    void onNotificationRemoved(int triggeredReason, String producerPkgName, String modulePath, long id);

    void onNotificationUpdated(int triggeredReason, String producerPkgName, String modulePath, String notificationId,
                               ArrayList<NotificationTableEntity> entities);
}

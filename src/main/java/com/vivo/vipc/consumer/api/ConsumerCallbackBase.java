/*
 * Base adapter for consumers that implements ConsumerCallback's three notification events. Each
 * event is logged with all its arguments and then forwarded, with fewer arguments, to an empty
 * overload that subclasses override. actionId and modulePath are dropped on the way, and so is
 * notificationId for new and updated events. A subclass that needs those values must override the
 * full-signature method, and doing so skips the log line unless it calls super. The TAG is handed
 * to DatabaseActionCallBackBase through the constructor.
 */
package com.vivo.vipc.consumer.api;

import com.vivo.vipc.common.database.api.DatabaseActionCallBackBase;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;

import java.util.ArrayList;

import app.device.DevicePowerUtils;

/**
* Description: 供消费者继承，实现想要的方法
*/
public class ConsumerCallbackBase extends DatabaseActionCallBackBase implements ConsumerCallback {
    private static final String TAG = "ConsumerCallbackBase";

    public ConsumerCallbackBase() {
        // Passes this class's TAG up to the database callback base.
        super(TAG);
    }

    /**
     * 上游产生新通知时触发
     *
     * @param actionId          查询类型
     * @param producerPkgName   产生通知后上游生产者包名
     * @param modulePath        产生通知对应的模块路径
     * @param notificationId    产生通知后上游生产者ID
     * @param tableEntities     查询到的列表数据
     */
    @Override
    public void onNewNotification(int actionId, String producerPkgName, String modulePath, String notificationId, ArrayList<NotificationTableEntity> tableEntities) {
        DevicePowerUtils.logVipcDebug(TAG, "onNewNotification: actionId=" + actionId + ",producerPkgName=" + producerPkgName + ",modulePath=" + modulePath + ",notificationId=" + notificationId + ",entities=" + tableEntities);
        // Only producerPkgName and tableEntities reach the overload; actionId, modulePath and
        // notificationId appear only in the log line above.
        onNewNotification(producerPkgName, tableEntities);
    }

    /**
     * Hook for subclasses; the default does nothing, so an event nobody overrides is logged and
     * then dropped.
     */
    public void onNewNotification(String producerPkgName, ArrayList<NotificationTableEntity> tableEntities){
        //用于外面继承方法实现功能
    }

    /**
     * 上游产生通知被删除时触发
     *
     * @param actionId          查询类型
     * @param producerPkgName   产生通知后上游生产者包名
     * @param modulePath        产生通知对应的模块路径
     * @param id                被删除通知的ID
     */
    @Override
    public void onNotificationRemoved(int actionId, String producerPkgName, String modulePath, long id) {
        DevicePowerUtils.logVipcDebug(TAG, "onNotificationRemoved: actionId=" + actionId + ",producerPkgName=" + producerPkgName + ",modulePath=" + modulePath + ",id=" + id);
        // The removed notification is forwarded as a long id, unlike the string notificationId
        // carried by the other two events.
        onNotificationRemoved(producerPkgName, id);
    }

    public void onNotificationRemoved(String producerPkgName, long id){
        //用于外面继承方法实现功能
    }

    /**
     * 上游产生通知后被更新时触发
     *
     * @param actionId          查询类型
     * @param producerPkgName   产生通知后上游生产者包名
     * @param modulePath        产生通知对应的模块路径
     * @param notificationId    产生通知后上游生产者ID
     * @param tableEntities       查询到的列表数据
     */
    @Override
    public void onNotificationUpdated(int actionId, String producerPkgName, String modulePath, String notificationId, ArrayList<NotificationTableEntity> tableEntities) {
        DevicePowerUtils.logVipcDebug(TAG, "onNotificationUpdated: actionId=" + actionId + ",producerPkgName=" + producerPkgName + ",modulePath=" + modulePath + ",notificationId=" + notificationId + ",entities=" + tableEntities);
        // Same reduction as for new notifications: the overload receives only the package name and
        // the entities.
        onNotificationUpdated(producerPkgName, tableEntities);
    }

    public void onNotificationUpdated(String producerPkgName, ArrayList<NotificationTableEntity> tableEntities){
        //用于外面继承方法实现功能
    }


}

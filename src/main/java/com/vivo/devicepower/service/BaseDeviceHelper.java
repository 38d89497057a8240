/*
 * Base for device helpers that ask a shared Handler to refresh the widget: each instance copies
 * DeviceBatteryMonitorService.widgetHandler into a static field, and both send methods post only
 * while the static enabled flag is true.
 */
package com.vivo.devicepower.service;

import android.os.Handler;

import app.device.DevicePowerUtils;

/**
 * 设备助手类的基类。
 */
public class BaseDeviceHelper {
    /**
     * 助手类启用标识。
     */
    public static boolean enabled = false;
    public static Handler handler;

    public BaseDeviceHelper() {
        handler = DeviceBatteryMonitorService.widgetHandler;
    }

    public Handler getHandler() {
        if (handler != null) {
            return handler;
        }
        return null;
    }

    /**
     * 发送更新 launcher 布局的消息
     */
    public void sendUpdateLayoutMessage(long second) {
        if (enabled) {
            DevicePowerUtils.logDebug("BaseDeviceHelper",
                    "sendUpdateLayoutMessage: MSG_CHANGE_LAUNCHER_LAYOUT");
            // Dropping any pending message first makes repeated calls within the delay collapse
            // into one layout update; second is passed to sendEmptyMessageDelayed, which reads it
            // as milliseconds.
            if (handler.hasMessages(4)) {
                handler.removeMessages(4);
            }
            handler.sendEmptyMessageDelayed(4, second);
            DevicePowerUtils.logDebug("BaseDeviceHelper", "sendUpdateLayoutMessage end");
        }
    }

    /**
     * 更新UI控件设备内容。
     */
    public void sendUpdateViewMessage() {
        if (enabled) {
            DevicePowerUtils.logDebug("BaseDeviceHelper",
                    "sendUpdateViewMessage: MSG_UPDATE_WIDGET_VIEW.");
            // The same de-duplication applies to view updates, which are posted with no delay.
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            handler.sendEmptyMessage(1);
        }
    }
}

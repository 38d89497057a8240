/*
 * Content observer that binds the TWS service when DevicePowerUtils reports it ready and unbinds
 * it otherwise, checking readiness again on every change notification.
 */
package app.devicepower.helper;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import app.device.DevicePowerUtils;

/**
 * @Description: 耳机服务状态变化时绑定或解绑服务
 */
public class TwsContentObserver extends ContentObserver {
    public TwsContentObserver(TwsHelper helper, Handler handler) {
        super(handler);
        this.helper = helper;
    }

    public final TwsHelper helper;

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // The uri and selfChange are not inspected; readiness is read fresh each time, so repeated
        // notifications can call bindTwsService again.
        if (DevicePowerUtils.isTwsServiceReady(helper.context)) {
            DevicePowerUtils.logDebug(TwsHelper.LABEL, "tws content observer is change for bind service");
            helper.bindTwsService();
        } else {
            DevicePowerUtils.logDebug(TwsHelper.LABEL, "tws content observer is change for unbind service");
            helper.unbindTwsService();
        }
    }
}

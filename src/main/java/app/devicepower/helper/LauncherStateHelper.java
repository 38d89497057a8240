/*
 * Holds launcher type, layout and size values, maps the type and layout pair to a LauncherState
 * value, and drops its three settings observers on request. handleLauncherState reads only the
 * fields, so they must be filled before it is called. unregisterObservers leaves the resolver and
 * every observer field null, so a second call only repeats the nulling.
 */
package app.devicepower.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;

import app.device.DevicePowerUtils;

import com.vivo.devicepower.model.LauncherState;
import com.vivo.devicepower.service.BaseDeviceHelper;

/**
 * @Description: 根据桌面类型和布局设置桌面状态
 */
public class LauncherStateHelper extends BaseDeviceHelper {
    static final String LABEL = "LauncherStateHelper";
    public Context context;
    public ContentResolver resolver;
    public ContentObserver layoutObserver;
    public ContentObserver sizeObserver;
    public ContentObserver typeObserver;
    public int launcherLayout;
    public int launcherType;
    public int launcherSize;

    public LauncherStateHelper(Context context) {
        DevicePowerUtils.logDebug(LABEL, "LauncherStateHelper construct");
        this.context = context.getApplicationContext();
    }

    public final void handleLauncherState() {
        DevicePowerUtils.logDebug(LABEL, "handleLauncherState: launcherType->" + launcherType
                + ",launcherLayout->" + launcherLayout + ",launcherSize->" + launcherSize);
        // Type 0 gives state 2 only for layout 3 and state 1 otherwise, so layout 1 or 2 both give
        // 1. Type 1 gives 4 for layout 4 and 3 otherwise. Any other type leaves LauncherState
        // unchanged, and launcherSize is only logged.
        if (launcherType == 0) {
            if (launcherLayout == 1) {
                LauncherState.setLauncherState(1);
            } else if (launcherLayout == 3) {
                LauncherState.setLauncherState(2);
            } else {
                LauncherState.setLauncherState(1);
            }
        } else if (launcherType == 1) {
            if (launcherLayout == 5) {
                LauncherState.setLauncherState(3);
            } else if (launcherLayout == 4) {
                LauncherState.setLauncherState(4);
            } else {
                LauncherState.setLauncherState(3);
            }
        }
    }

    public final void unregisterObservers() {
        // With no resolver nothing is unregistered, but the observer fields are still cleared
        // below.
        if (resolver != null) {
            resolver.unregisterContentObserver(layoutObserver);
            resolver.unregisterContentObserver(typeObserver);
            resolver.unregisterContentObserver(sizeObserver);
        }
        resolver = null;
        layoutObserver = null;
        typeObserver = null;
        sizeObserver = null;
    }
}

/*
 * Sends the scroll and spring helpers' messages to Android's log at info, debug or error priority,
 * under the caller's tag.
 */
package logging;

import android.util.Log;

/**
 * Logs of the scroll and spring helpers.
 */
public final class DeviceLog {
    private DeviceLog() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

package androidx.appcompat.app;

import com.evmerel.widget.common.util.VivoLog;

import app.device.DevicePowerUtils;

/**
 * The app's outlined string and log helpers: builders for the messages that the callers extend,
 * and log calls that end a message with a value.
 */
public final class e_2 {
    private e_2() {
    }

    public static StringBuilder j(String prefix) {
        return DevicePowerUtils.newStringBuilder(prefix);
    }

    public static StringBuilder k(String a, int b, String c, int d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder l(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static void t(StringBuilder builder, String value, char separator, String next) {
        builder.append(value).append(separator).append(next);
    }

    public static void s(String msg, Throwable e, String tag) {
        DevicePowerUtils.logError(tag, msg + e);
    }

    public static void z(Throwable e, StringBuilder builder, String tag) {
        builder.append(e);
        DevicePowerUtils.logError(tag, builder.toString());
    }

    public static void x(Throwable e, StringBuilder builder, String tag) {
        builder.append(e);
        DevicePowerUtils.logVipcErrorMessage(tag, builder.toString());
    }

    public static void y(String msg, int value, String tag) {
        DevicePowerUtils.logDebug(tag, msg + value);
    }

    public static void v(StringBuilder builder, boolean value, String tag) {
        builder.append(value);
        DevicePowerUtils.logDebug(tag, builder.toString());
    }

    public static void w(manager.WidgetEnv env, StringBuilder builder, String tag) {
        VivoLog.d(tag, builder.append(env.protocolConnector).toString());
    }

    public static void u(StringBuilder builder, int connectionState, String tag) {
        VivoLog.d(tag, builder.append(connectionState).toString());
    }

    public static void q(Exception e, StringBuilder builder, String tag, Exception cause) {
        VivoLog.e(tag, builder.append(e.getMessage()).toString(), cause);
    }
}

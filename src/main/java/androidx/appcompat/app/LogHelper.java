/*
 * Builds log messages with StringBuilder and sends them to the app's log through DevicePowerUtils
 * or VivoLog, always passing the tag first and the message second. Each method takes the tag as
 * its last parameter and moves it to the front for the log call. The variants that take a builder
 * append the final value to the caller's builder, so the call changes that builder.
 */
package androidx.appcompat.app;

import com.evmerel.widget.common.util.VivoLog;

import app.device.DevicePowerUtils;

/**
 * The app's outlined string and log helpers: builders for the messages that the callers extend,
 * and log calls that end a message with a value.
 */
public final class LogHelper {
    private LogHelper() {
    }

    public static StringBuilder concat(String a, int b, String c, int d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder concat(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static void appendPair(StringBuilder builder, String value, char separator, String next) {
        builder.append(value).append(separator).append(next);
    }

    public static void logError(String msg, Throwable e, String tag) {
        // The throwable is joined through its toString, so the message carries its class and
        // message but no stack trace.
        DevicePowerUtils.logError(tag, msg + e);
    }

    public static void logError(Throwable e, StringBuilder builder, String tag) {
        builder.append(e);
        DevicePowerUtils.logError(tag, builder.toString());
    }

    public static void logVipcError(Throwable e, StringBuilder builder, String tag) {
        builder.append(e);
        DevicePowerUtils.logVipcErrorMessage(tag, builder.toString());
    }

    public static void logDebug(String msg, int value, String tag) {
        DevicePowerUtils.logDebug(tag, msg + value);
    }

    public static void logDebug(StringBuilder builder, boolean value, String tag) {
        builder.append(value);
        DevicePowerUtils.logDebug(tag, builder.toString());
    }

    public static void logDebugConnector(manager.WidgetEnv env, StringBuilder builder, String tag) {
        // StringBuilder.append(Object) goes through String.valueOf, so a null connector shows as
        // "null".
        VivoLog.d(tag, builder.append(env.protocolConnector).toString());
    }

    public static void logDebugState(StringBuilder builder, int connectionState, String tag) {
        VivoLog.d(tag, builder.append(connectionState).toString());
    }

    public static void logErrorMessage(Exception e, StringBuilder builder, String tag, Exception cause) {
        // The text ends with e's message, which reads "null" when e has none, while cause, not e,
        // is the throwable handed to the log.
        VivoLog.e(tag, builder.append(e.getMessage()).toString(), cause);
    }
}

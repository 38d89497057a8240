/*
 * Static wrappers that pass each tag, message and optional throwable unchanged to android.util.Log
 * at debug, info or error level. The private constructor keeps the class from being instantiated.
 */
package com.evmerel.widget.common.util;

import android.util.Log;

/**
 * Logs of the widget-hosting parts.
 */
public final class VivoLog {
    private VivoLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}

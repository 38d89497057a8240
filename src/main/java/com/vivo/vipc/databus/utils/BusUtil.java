package com.vivo.vipc.databus.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.databus.BusConfig;

import app.device.DevicePowerUtils;

import java.io.File;
import java.util.UUID;

/**
 * Argument checks and the names and URIs of the data bus.
 */
public final class BusUtil {
    private BusUtil() {
    }

    public static void checkNull(Object value, String msg) {
        if (value == null) {
            throw new IllegalArgumentException(msg);
        }
    }

    public static void checkString(String value, String msg) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * A key no other call uses: the prefix and a random UUID.
     */
    public static String getRandomStr(String prefix) {
        return prefix + "_" + UUID.randomUUID();
    }

    /**
     * content://authority/schema/path
     */
    public static Uri.Builder build(String authority, String schema, String path) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(schema).appendPath(path);
    }

    /**
     * The provider URI of one storage for the calling user: content://authority/storage
     */
    public static Uri getUriWithUserID(String authority, String storage) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(storage).build();
    }

    public static String pkgName() {
        Context context = BusConfig.getApplicationContext();
        return context == null ? null : context.getPackageName();
    }

    /**
     * Logs when the app's data folder can't be written, before a database is opened there.
     */
    public static void checkIoError(Context context) {
        File dir = context.getFilesDir();
        if (dir == null || !dir.canWrite()) {
            DevicePowerUtils.logVipcErrorMessage("BusUtil", "data folder not writable: " + dir);
        }
    }
}

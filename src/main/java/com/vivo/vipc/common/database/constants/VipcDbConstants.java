/*
 * Gathers the VIPC database naming, provider-authority state and module-URI helpers in one place.
 * The database file name is built from the calling package's name and kept under a fixed
 * directory, and the journal name and path are built from it in the same way. sAuthority is shared
 * mutable state: initAuthorityPrefix sets it, and validateAuthority throws until it is non-empty,
 * so initialization has to come first. The producer checks turn a package name or a URI into an
 * authority and ask PackageManager whether a content provider resolves for it.
 */
package com.vivo.vipc.common.database.constants;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.common.utils.BuildInfo;

import app.device.DevicePowerUtils;

/**
 * Final, with a private constructor, so the class is only used through its static members.
 */
public final class VipcDbConstants {
    public static final String DATABASE_FILE_JOURNAL_SUFFIX = "-journal";
    public static final String DATABASE_NAME = "vipc.db";
    public static final int DATABASE_VERSION = 3;
    public static final int DISABLE_ENCRYPT = 2;
    public static final int ENABLE_ENCRYPT = 1;
    public static final String FECTH_LIVE_DATA = "fetchlive_data";
    public static final String MODULE_AUTHORITY = "com.vivo.vipc";
    public static final String MODULE_SCHEME = "module";
    public static final String SEND_VIPC_EVENT = "send_vipc_event";
    private static final String TAG = "VipcDbConstants";
    public static final String VIPC_IO_ERROR_RECORD_FILE_NAME = "vipc_io_error_record.txt";
    public static final String VIVO_DATA_BBKCORE_DIR_PATH = "/data/bbkcore";
    /**
     * Starts empty, which makes validateAuthority throw until initAuthorityPrefix has run; it is a
     * plain static field with no synchronization.
     */
    public static String sAuthority = "";
    private static final String DATABASE_NAME_SUFFIX = "vipc_";
    /**
     * Added after the prefix by initAuthorityPrefix and removed again by
     * getProducerPkgNameFromUri.
     */
    public static final String sAuthoritySuffix = ".vipc";

    private VipcDbConstants() {
    }

    public static String getDatabaseName(Context context) {
        // Dots are replaced before ".db" is appended, so that extension keeps its dot; for example
        // "com.example.app" gives "vipc_com.example.app", then "vipc_com_example_app", then
        // "vipc_com_example_app.db".
        return (DATABASE_NAME_SUFFIX + BuildInfo.getPackageName(context)).replaceAll("\\.", "_") + ".db";
    }

    public static String getDatabaseJournalName(Context context) {
        return getDatabaseName(context) + DATABASE_FILE_JOURNAL_SUFFIX;
    }

    public static String getDatabasePath(Context context) {
        // For the example above the result is "/data/bbkcore/vipc_com_example_app.db".
        return VIVO_DATA_BBKCORE_DIR_PATH + "/" + getDatabaseName(context);
    }

    public static String getDatabaseJournalPath(Context context) {
        return VIVO_DATA_BBKCORE_DIR_PATH + "/" + getDatabaseJournalName(context);
    }

    public static void validateAuthority() {
        // TextUtils.isEmpty treats both null and "" as uninitialized.
        if (TextUtils.isEmpty(sAuthority)) {
            IllegalArgumentException exception = new IllegalArgumentException("Vipc Provider is not initialized yet,have you declared the VipcProvider?");
            DevicePowerUtils.logVipcError(TAG, "invalid authority", exception);
            throw exception;
        }
    }

    public static String buildModulePath(String producerPkgName, String... modules) {
        // The package name must contain a dot and modules must be non-null, but an empty modules
        // array is accepted and yields a URI with no path.
        if (TextUtils.isEmpty(producerPkgName) || producerPkgName.indexOf(".") == -1 || modules == null) {
            IllegalArgumentException exception = new IllegalArgumentException("invalid argument will cause vipc can't work correctly");
            DevicePowerUtils.logVipcError(TAG, "invalid argument producer pkg name or modules", exception);
            throw exception;
        }
        Uri.Builder builder = new Uri.Builder().scheme(MODULE_SCHEME).authority(producerPkgName);
        for (String module : modules) {
            builder.appendPath(module);
        }
        String result = builder.build().toString();
        DevicePowerUtils.logVipcDebug(TAG, "buildModulePath result=" + result);
        return result;
    }

    public static boolean checkProducerExist(Context context, String producerPkgName) {
        DevicePowerUtils.logVipcDebug(TAG, "checkProducerExist producerPkgName=" + producerPkgName);
        if (TextUtils.isEmpty(producerPkgName)) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "checkProducerExist producer pkg name is null");
            return false;
        }
        // Uses the same ".vipc" suffix as sAuthoritySuffix, so "com.example.app" is looked up as
        // the authority "com.example.app.vipc".
        return checkProviderExist(context, producerPkgName + ".vipc");
    }

    public static boolean checkProducerExist(Context context, Uri uri) {
        DevicePowerUtils.logVipcDebug(TAG, "checkProducerExist: uri=" + uri);
        if (uri == null) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "checkProducerExist: uri is null");
            return false;
        }
        // A URI with no authority passes null on, and checkProviderExist returns false for it.
        return checkProviderExist(context, uri.getAuthority());
    }

    public static boolean checkProviderExist(Context context, String authority) {
        boolean exist = false;
        if (context == null) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "checkProviderExist context is null");
            return false;
        } else if (TextUtils.isEmpty(authority)) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "checkProviderExist producer pkg name is null");
            return false;
        } else {
            PackageManager pm = context.getPackageManager();
            // resolveContentProvider returns null when no provider is registered for the
            // authority, and that null is the only thing that decides the result.
            ProviderInfo p = pm.resolveContentProvider(authority, 0);
            if (p != null) {
                exist = true;
            }
            DevicePowerUtils.logVipcDebug(TAG, "checkProviderExist exist=" + exist + ", authority=" + authority + ", p=" + p);
            return exist;
        }
    }

    public static String getProducerPkgNameFromUri(Uri uri) {
        DevicePowerUtils.logVipcDebug(TAG, "getProducerPkgNameFromUri uri=" + uri);
        if (uri == null) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "getProducerPkgNameFromUri uri is null");
            return null;
        }
        // replace removes every occurrence of ".vipc", not only a trailing one;
        // "com.example.app.vipc" becomes "com.example.app".
        return uri.getAuthority().replace(sAuthoritySuffix, "");
    }

    public static void initAuthorityPrefix(String authorityPrefix) {
        // For example, the prefix "com.example.app" gives "com.example.app.vipc", which is the
        // same form that checkProducerExist builds from a package name.
        sAuthority = authorityPrefix + sAuthoritySuffix;
        DevicePowerUtils.logVipcDebug(TAG, "initAuthorityPrefix sAuthority=" + sAuthority);
    }

    public static String getModulePath(String moduleFullPath) {
        DevicePowerUtils.logVipcDebug(TAG, "getModulePath moduleFullPath=" + moduleFullPath);
        if (TextUtils.isEmpty(moduleFullPath)) {
            return null;
        }
        String result = Uri.parse(moduleFullPath).getPath();
        DevicePowerUtils.logVipcDebug(TAG, "getModulePath result=" + result);
        return result;
    }
}

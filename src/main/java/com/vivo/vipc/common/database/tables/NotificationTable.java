/*
 * Names the notification table, its column lists and the content URIs used to query it and to
 * watch it for changes. URIs for another app put that package plus the authority suffix in the
 * authority. getTableUri and the one-argument notify builder use this app's own authority. Notify
 * URIs append a module path's authority and path segments after the table segment, so a consumer
 * can observe one module, or the whole table when the module path is empty.
 */
package com.vivo.vipc.common.database.tables;

import android.net.Uri;
import android.text.TextUtils;

import com.vivo.vipc.common.database.action.untils.ProjectionMap;
import com.vivo.vipc.common.database.constants.VipcDbConstants;

import java.util.Collections;
import java.util.Set;

/**
 * The notification table of a producer's provider: content://<pkg>.vipc/notification.
 */
public final class NotificationTable {
    public static final String TABLE = "notification";
    /**
     * Thirty-seven names. The old list below drops only type and blob_data, which leaves
     * thirty-five.
     */
    public static final ProjectionMap FULL_PROJECTION = new ProjectionMap("_id", "producer_pkg_name",
            "module_path", "notification_id", "nuwa_json_content", "deep_link", "priority", "type",
            "created_time", "updated_time", "expired_time", "reserved_int0", "reserved_int1",
            "reserved_int2", "reserved_int3", "reserved_int4", "blob_data", "reserved_txt0",
            "reserved_txt1", "reserved_txt2", "reserved_txt3", "reserved_txt4", "reserved_txt5",
            "reserved_txt6", "reserved_txt7", "reserved_txt8", "reserved_txt9", "reserved_txt10",
            "reserved_txt11", "reserved_txt12", "reserved_txt13", "reserved_txt14", "reserved_txt15",
            "reserved_txt16", "reserved_txt17", "reserved_txt18", "reserved_txt19");
    /** Providers before database version 3: no type column, and before 2 no blob_data. */
    public static final ProjectionMap FULL_PROJECTION_OLD = new ProjectionMap("_id", "producer_pkg_name",
            "module_path", "notification_id", "nuwa_json_content", "deep_link", "priority",
            "created_time", "updated_time", "expired_time", "reserved_int0", "reserved_int1",
            "reserved_int2", "reserved_int3", "reserved_int4", "reserved_txt0", "reserved_txt1",
            "reserved_txt2", "reserved_txt3", "reserved_txt4", "reserved_txt5", "reserved_txt6",
            "reserved_txt7", "reserved_txt8", "reserved_txt9", "reserved_txt10", "reserved_txt11",
            "reserved_txt12", "reserved_txt13", "reserved_txt14", "reserved_txt15", "reserved_txt16",
            "reserved_txt17", "reserved_txt18", "reserved_txt19");
    /**
     * Empty and immutable, so no column of this table is marked for encryption.
     */
    public static final Set<String> ENCRYPT_COLUMNS = Collections.emptySet();

    private NotificationTable() {
    }

    /** This app's own table. */
    public static Uri getTableUri() {
        return new Uri.Builder().scheme("content").authority(VipcDbConstants.sAuthority).appendPath(TABLE).build();
    }

    public static Uri buildTabUri(String producerPkgName) {
        return tableUri(producerPkgName + VipcDbConstants.sAuthoritySuffix).build();
    }

    /**
     * The row id becomes one more path segment: id 42 gives .../notification/42.
     */
    public static Uri buildTabUri(String producerPkgName, long id) {
        return tableUri(producerPkgName + VipcDbConstants.sAuthoritySuffix).appendPath(String.valueOf(id)).build();
    }

    /**
     * The URI this app's provider notifies for a module: the table URI followed by the module
     * path's segments. Null for a path that is not a module:// path.
     */
    public static Uri.Builder buildNotifyUriWithModulePathSegments(String modulePath) {
        // An empty path, the literal text "null", and anything that doesn't begin with the module
        // scheme plus :// are all rejected before parsing.
        if (TextUtils.isEmpty(modulePath) || "null".equals(modulePath)
                || !modulePath.startsWith(VipcDbConstants.MODULE_SCHEME + "://")) {
            return null;
        }
        return appendModule(tableUri(VipcDbConstants.sAuthority), modulePath);
    }

    /**
     * The same URI seen from a consumer of the producer; an empty module path gives the table URI,
     * under which every row's URI lies.
     */
    public static Uri.Builder buildNotifyUriWithModulePathSegments(String producerPkgName, String modulePath) {
        Uri.Builder builder = tableUri(producerPkgName + VipcDbConstants.sAuthoritySuffix);
        // An empty path returns the bare table builder. Any other path is parsed as it is, because
        // this overload skips the scheme check made by the one-argument form.
        return TextUtils.isEmpty(modulePath) ? builder : appendModule(builder, modulePath);
    }

    private static Uri.Builder tableUri(String authority) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(TABLE);
    }

    private static Uri.Builder appendModule(Uri.Builder builder, String modulePath) {
        Uri module = Uri.parse(modulePath);
        builder.appendPath(module.getAuthority());
        for (String segment : module.getPathSegments()) {
            builder.appendPath(segment);
        }
        return builder;
    }
}

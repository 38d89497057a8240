/*
 * Names the register table and its full column list. Also builds two content URIs: one for this
 * app's own copy of the table, and one for a producer's copy, whose authority is the producer
 * package plus the authority suffix. Unlike the notification table, it offers no row or notify
 * URIs.
 */
package com.vivo.vipc.common.database.tables;

import android.net.Uri;

import com.vivo.vipc.common.database.action.untils.ProjectionMap;
import com.vivo.vipc.common.database.constants.VipcDbConstants;

import java.util.Collections;
import java.util.Set;

/**
 * The register (module) table of a producer's provider: content://<pkg>.vipc/register.
 */
public final class RegisterTable {
    public static final String TABLE = "register";
    /**
     * Twenty-four names in all: nine named columns, five reserved integers and ten reserved texts.
     */
    public static final ProjectionMap FULL_PROJECTION = new ProjectionMap("_id", "source_type", "pkg_name",
            "version_code", "version_name", "module_path", "nuwa_layout_file_path", "wake_up_flag",
            "sdk_version", "reserved_int0", "reserved_int1", "reserved_int2", "reserved_int3",
            "reserved_int4", "reserved_txt0", "reserved_txt1", "reserved_txt2", "reserved_txt3",
            "reserved_txt4", "reserved_txt5", "reserved_txt6", "reserved_txt7", "reserved_txt8",
            "reserved_txt9");
    /**
     * Empty and immutable, so nothing in this table is marked for encryption.
     */
    public static final Set<String> ENCRYPT_COLUMNS = Collections.emptySet();

    private RegisterTable() {
    }

    /** This app's own table. */
    public static Uri getTableUri() {
        return new Uri.Builder().scheme("content").authority(VipcDbConstants.sAuthority).appendPath(TABLE).build();
    }

    public static Uri buildTabUri(String producerPkgName) {
        return new Uri.Builder().scheme("content").authority(producerPkgName + VipcDbConstants.sAuthoritySuffix)
                .appendPath(TABLE).build();
    }
}

/*
 * Opens the SQLite database named by VipcDbConstants at schema version 3, holding a register table
 * and a notification table indexed on notification_id. Each time the database opens, onConfigure
 * sets the database file and its journal to mode 0660 before the helper goes on. onUpgrade replays
 * every version step from oldVersion + 1 up to newVersion in order, so the upgraded schema matches
 * the one onCreate builds. Idle connections are closed after thirty seconds.
 */
package com.vivo.vipc.internal.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.vipc.common.database.constants.VipcDbConstants;

import app.device.DevicePowerUtils;

public class VipcDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept so onConfigure can resolve the database and journal paths on each open.
     */
    public Context context;

    public static volatile VipcDatabaseHelper instance;

    @SuppressLint("NewApi")
    public VipcDatabaseHelper(Context context) {
        // The version passed here must equal the highest step handled in onUpgrade; a null cursor
        // factory means the default cursors are used.
        super(context, VipcDbConstants.getDatabaseName(context), null, 3);
        DevicePowerUtils.logVipcDebug("VipcDatabaseHelper","DatabaseHelper.constructor");
        this.context = context;
        DevicePowerUtils.logVipcDebug("VipcDatabaseHelper","DatabaseHelper.constructor idle conn time out set");
        // 30L * 1000 is 30000 ms. The connection closes after that much idle time and reopens on
        // next use, which runs onConfigure again. This call needs API 27, which is why the
        // constructor suppresses NewApi.
        setIdleConnectionTimeout(30L * 1000);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        DevicePowerUtils.logVipcDebug("VipcDatabaseHelper","onConfigure setFilePermission");
        // 0660: rw-rw----
        DevicePowerUtils.chmodFile(VipcDbConstants.getDatabasePath(context),0660);
        DevicePowerUtils.chmodFile(VipcDbConstants.getDatabaseJournalPath(context),0660);
        super.onConfigure(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DevicePowerUtils.logVipcDebug("VipcDatabaseHelper","DatabaseHelper.onCreate");
        // Only module_path has no default, so every insert into register must supply it; every
        // other column falls back to -1 or ''.
        db.execSQL("CREATE TABLE register (_id INTEGER PRIMARY KEY AUTOINCREMENT,source_type INTEGER DEFAULT -1,pkg_name TEXT DEFAULT '',version_code INTEGER DEFAULT -1,version_name TEXT DEFAULT '',module_path TEXT NOT NULL,nuwa_layout_file_path TEXT DEFAULT '',wake_up_flag INTEGER DEFAULT 0,sdk_version TEXT DEFAULT '',reserved_int0 INTEGER DEFAULT -1,reserved_int1 INTEGER DEFAULT -1,reserved_int2 INTEGER DEFAULT -1,reserved_int3 INTEGER DEFAULT -1,reserved_int4 INTEGER DEFAULT -1,reserved_txt0 TEXT DEFAULT '',reserved_txt1 TEXT DEFAULT '',reserved_txt2 TEXT DEFAULT '',reserved_txt3 TEXT DEFAULT '',reserved_txt4 TEXT DEFAULT '',reserved_txt5 TEXT DEFAULT '',reserved_txt6 TEXT DEFAULT '',reserved_txt7 TEXT DEFAULT '',reserved_txt8 TEXT DEFAULT '',reserved_txt9 TEXT DEFAULT '');");
        // Inserts must supply producer_pkg_name and module_path. blob_data and type are defined
        // here as well as in onUpgrade, so a fresh install and an upgraded one end up with the
        // same columns.
        db.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT,producer_pkg_name TEXT NOT NULL,module_path TEXT NOT NULL,notification_id TEXT DEFAULT '',nuwa_json_content TEXT DEFAULT '',deep_link TEXT DEFAULT '',priority INTEGER DEFAULT -1,type INTEGER NOT NULL DEFAULT 0,created_time INTEGER DEFAULT -1,updated_time INTEGER DEFAULT -1,expired_time INTEGER DEFAULT -1,reserved_int0 INTEGER DEFAULT -1,reserved_int1 INTEGER DEFAULT -1,reserved_int2 INTEGER DEFAULT -1,reserved_int3 INTEGER DEFAULT -1,reserved_int4 INTEGER DEFAULT -1,blob_data BLOB ,reserved_txt0 TEXT DEFAULT '',reserved_txt1 TEXT DEFAULT '',reserved_txt2 TEXT DEFAULT '',reserved_txt3 TEXT DEFAULT '',reserved_txt4 TEXT DEFAULT '',reserved_txt5 TEXT DEFAULT '',reserved_txt6 TEXT DEFAULT '',reserved_txt7 TEXT DEFAULT '',reserved_txt8 TEXT DEFAULT '',reserved_txt9 TEXT DEFAULT '',reserved_txt10 TEXT DEFAULT '',reserved_txt11 TEXT DEFAULT '',reserved_txt12 TEXT DEFAULT '',reserved_txt13 TEXT DEFAULT '',reserved_txt14 TEXT DEFAULT '',reserved_txt15 TEXT DEFAULT '',reserved_txt16 TEXT DEFAULT '',reserved_txt17 TEXT DEFAULT '',reserved_txt18 TEXT DEFAULT '',reserved_txt19 TEXT DEFAULT '');");
        db.execSQL("CREATE INDEX notify_id_index ON notification(notification_id)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DevicePowerUtils.logVipcDebug("VipcDatabaseHelper","DatabaseHelper.onUpgrade");

        // Example: oldVersion 1 and newVersion 3 run i = 2, which adds the index and blob_data,
        // then i = 3, which adds type. Versions with no case do nothing.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 1:
                case 2:
                    // Case 1 falls through to share this step. The step assumes neither the index
                    // nor blob_data exists yet, since neither statement checks before adding.
                    db.execSQL("CREATE INDEX notify_id_index ON notification(notification_id)");
                    db.execSQL("alter table notification add blob_data blob");
                    break;
                case 3:
                    // SQLite only accepts an added NOT NULL column if it has a non-null default;
                    // existing rows get 0.
                    db.execSQL("alter table notification add type integer not null default 0");
                    break;
                default:
                    break;
            }
        }
    }

}

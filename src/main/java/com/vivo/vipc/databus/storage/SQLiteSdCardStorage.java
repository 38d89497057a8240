/*
 * Stores byte arrays in one SQLite table under a composite key as the disk-backed Storage. Bundle
 * values and call() are not supported and yield false or empty bundles. The database file sits in
 * a vipc folder under the app's private files directory. getDbPath runs while the constructor
 * builds the helper: it moves in a copy found in the external-storage vipc folder and removes that
 * folder before the database is ever opened. Each put appends a row. Each take returns the last
 * matching row read, then deletes every row stamped before the current UTC day.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;

import com.vivo.vipc.databus.BusConfig;

import java.io.File;

import app.device.DevicePowerUtils;

public class SQLiteSdCardStorage extends SQLiteOpenHelper implements Storage {
    private static final String TAG = "SQLiteSdCardStorage";
    private static final String DATABASE_NAME = "SQLiteSdCardStorage.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "SqliteStorage";

    private static final String _KEY = "key";
    private static final String _DATA = "data";
    private static final String _TIME = "timestamp";
    /**
     * Folder name used in two places: under external storage, where an older database may sit, and
     * under the private files directory.
     */
    private static final String DATABASE_DIRECTORY = "vipc";

    private static volatile SQLiteSdCardStorage mInstance;

    /**
     * Thirty seconds of idleness before SQLite may close the pooled connection.
     */
    private static final int IDLE_CONNECTION_TIMEOUT_MS = 30000;

    /**
     * _KEY has no unique constraint, so repeated puts for one id add rows rather than replace
     * them. _TIME defaults to CURRENT_TIMESTAMP, a UTC text of the form YYYY-MM-DD HH:MM:SS, which
     * the purge compares against.
     */
    public static final String CREATION_SQL_STATEMENT =
            "CREATE TABLE " + TABLE_NAME + " ( "
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + _KEY + " TEXT NOT NULL,"
                    + _DATA + " BLOB,"
                    + _TIME + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";

    private SQLiteSdCardStorage() {
        // getDbPath is evaluated as a super() argument, so the file relocation finishes before the
        // helper exists. The absolute path it returns serves as the database name.
        super(BusConfig.getApplicationContext(), getDbPath(BusConfig.getApplicationContext()), null, DATABASE_VERSION);

        DevicePowerUtils.logVipcDebug(TAG, "DatabaseHelper.constructor idle conn time out set");
        // Any throwable from setting the timeout is logged, and construction continues without it.
        try {
            setIdleConnectionTimeout(IDLE_CONNECTION_TIMEOUT_MS);
        } catch (Throwable e) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "SQLiteSdCardStorage init exception " + e.getMessage());
        }

    }

    /**
     * Recursive delete. A directory's children are removed first so that the directory is empty
     * when its own delete runs. A plain path that does not exist is left alone. Delete results are
     * ignored.
     */
    private static void deleteFile(File pathFile) {
        if (!pathFile.isDirectory()) {
            if (!pathFile.exists())
                return;
        } else {
            File[] files = pathFile.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
        }
        pathFile.delete();
    }

    private static String getDbPath(Context context) {
        File sdcardDir = Environment.getExternalStorageDirectory();
        File vipcDir = new File(sdcardDir, DATABASE_DIRECTORY);
        File oldFile = new File(vipcDir, DATABASE_NAME);
        File dbFileDir = new File(context.getFilesDir(), DATABASE_DIRECTORY);
        File dbFile = new File(dbFileDir, DATABASE_NAME);

        DevicePowerUtils.logVipcDebug(TAG, "createFile path= " + dbFile.getAbsolutePath() + ", oldDbFile=" + oldFile);

        if (!dbFileDir.exists()) {
            dbFileDir.mkdirs();
        }

        boolean ret = false;
        try {
            // move a database left on external storage into the private files directory
            if (oldFile.exists()) {
                ret = oldFile.renameTo(dbFile);
                DevicePowerUtils.logVipcDebug(TAG, "createFile rename ret= " + ret);
            }

            // The external folder is removed only when the move succeeded or there was nothing to
            // move. A failed rename keeps the folder, so the old database stays in place.
            if (vipcDir.exists() && (ret || !oldFile.exists())) {
                deleteFile(vipcDir);
            }

            // Creates an empty file only when nothing was moved in and no private copy exists. An
            // empty file has no schema version, so onCreate then builds the table.
            if (!ret && !dbFile.exists()) {
                ret = dbFile.createNewFile();
                DevicePowerUtils.logVipcDebug(TAG, "createFile create ret= " + ret);
            }

        } catch (Throwable e) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "createFile exception " + e.getMessage());
        }


        // The path is returned even if the move or creation threw, so opening is still attempted.
        return dbFile.getAbsolutePath();
    }

    /**
     * Double-checked lazy creation. The volatile field makes the unlocked read see a finished
     * object.
     */
    public static SQLiteSdCardStorage getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (SQLiteSdCardStorage.class) {
            if (mInstance != null) {
                return mInstance;
            }
            mInstance = new SQLiteSdCardStorage();
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATION_SQL_STATEMENT);
    }

    @Override
    public Bundle call(String method, Bundle args) {
        return new Bundle();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public boolean put(String authority, String schema, String keyWord, byte[] data) {
        boolean result = false;
        // The row id joins authority, schema and key; for example, "com.a", "s" and "k" give
        // "com.a_s_k". Unlike the cache key in MmkvStorage, this id includes the schema.
        String id = authority + "_" + schema + "_" + keyWord;
        DevicePowerUtils.logVipcDebug(TAG, "put id=" + id);
        ContentValues values = new ContentValues();
        values.put(_KEY, id);
        values.put(_DATA, data);
        SQLiteDatabase db = null;
        try {
            // A SQLiteException while opening is caught and leaves db null, which the check below
            // reports as failure.
            db = getWritableDatabase();
        } catch (SQLiteException e) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "put getWritableDatabase exception " + e.getMessage());
        }

        if (db == null) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "put database=null");
            return false;
        }

        long rowId = db.insert(TABLE_NAME, null, values);
        // insert returns -1 on failure and a positive row id on success.
        if (rowId > 0) {
            result = true;
        }

        return result;
    }

    @Override
    public byte[] take(String authority, String schema, String keyWord) {
        String id = authority + "_" + schema + "_" + keyWord;
        DevicePowerUtils.logVipcDebug(TAG, "take id=" + id);
        byte[] value = null;
        SQLiteDatabase db = null;
        try {
            // Opened writable rather than readable because the same handle is used later for the
            // purge delete.
            db = getWritableDatabase();
        } catch (SQLiteException e) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "take getWritableDatabase exception " + e.getMessage());
        }
        if (db == null) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "take database=null");
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[]{_KEY, _DATA}, _KEY + " = ?", new String[]{id}, null, null, null);
        } catch (Exception e) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "take query exception " + e.getMessage());
        }

        if (cursor == null) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "take cursor=null");
            return null;
        }

        try {
            // Every matching row is visited, and each one overwrites value, so the result is the
            // last row the cursor yields. With no ORDER BY, that order is left to SQLite.
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex(_DATA);
                value = cursor.getBlob(index);
            }
        } finally {
            try {
                cursor.close();
            } catch (SQLiteException e) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "take cursor.close exception " + e.getMessage());
            }
        }

        // purge rows written before today
        if (hasOverdueData(db)) {
            try {
                // Runs after the read, so the value just read is returned even if its row is
                // deleted here. The comparison is textual against date('now'), a YYYY-MM-DD
                // string. A same-day stamp has that string as a prefix plus a time, so it sorts
                // after it and is kept; earlier days sort before it and are deleted.
                int deleteCount = db.delete(TABLE_NAME, _TIME + " < date('now')", null);
                DevicePowerUtils.logVipcDebug(TAG, "take delete count=" + deleteCount);
            } catch (SQLiteException e) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "take delete exception " + e.getMessage());
            }
        }
        return value;
    }

    @Override
    public boolean putComplex(String packageName, String schema, String keyWord, Bundle bundle) {
        // Bundle values are not stored by this class, so this always reports failure.
        DevicePowerUtils.logVipcErrorMessage(TAG, "putComplex not support authority=" + packageName + ", schema=" + schema + ", key=" + keyWord);
        return false;
    }

    @Override
    public Bundle takeComplex(String packageName, String schema, String keyWord) {
        // Returns an empty Bundle rather than null, so callers see no keys instead of a null
        // result.
        return new Bundle();
    }

    /**
     * Counts rows stamped before the current UTC day. A failed count leaves 0, so take then skips
     * the purge.
     */
    private boolean hasOverdueData(SQLiteDatabase db) {
        long count = 0;
        try {
            count = DatabaseUtils.queryNumEntries(db, TABLE_NAME, _TIME + " < date('now')", null);
        } catch (Exception e) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "hasOverdueData exception " + e.getMessage());
        }

        DevicePowerUtils.logVipcDebug(TAG, "hasOverdueData: count=" + count);
        return count > 0;
    }
}

/*
 * Stores byte arrays under an id made from authority, schema and key, either in this process's own
 * SQLite table or by asking another app's provider to store them. put and take first check whether
 * the authority belongs to the current package. If it does, the row is written to or read from the
 * singleton's database; otherwise an unstable ContentProviderClient sends a "put" or "take" call
 * carrying the three parts in a Bundle. On the receiving side, call unpacks that Bundle and runs
 * the same local insert or query, so both sides must use the same method and extra names. Each
 * local read also deletes rows written before the current date, and Bundle storage is not
 * implemented on either path.
 */
package com.vivo.vipc.databus.storage;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.LogHelper;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.utils.BusUtil;

import java.io.File;
import java.io.IOException;

import app.device.DevicePowerUtils;

/**
 * 此类职责为：
 *
 * 实现数据库的存储，供Provider使用
 *
 */
public class SQLiteStorage extends SQLiteOpenHelper implements Storage {

    private static final String TAG = "SQLiteStorage";

    private static final String DATABASE_DIRECTORY = "vipc";
    private static final String DATABASE_NAME = "SQLiteStorage.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Passed to setIdleConnectionTimeout in the constructor: 30000 ms, so an unused pooled
     * connection may be closed after 30 seconds.
     */
    private static final int IDLE_CONNECTION_TIMEOUT_MS = 30000; // 30 seconds

    private static final String TABLE_NAME = "SQLiteStorage";
    /**
     * key is not unique, so every put of the same id adds another row. timestamp is filled by
     * SQLite as UTC text 'YYYY-MM-DD HH:MM:SS', which is what the text comparison against
     * date('now') relies on.
     */
    private static final String CREATION_SQL_STATEMENT = "CREATE TABLE " + TABLE_NAME + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "key TEXT NOT NULL,"
            + "data BLOB,"
            + "timestamp TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP);";

    /**
     * Sent as the method of ContentProviderClient.call and matched again in call(); changing
     * either side alone breaks remote reads and writes.
     */
    private static final String PUT = "put";
    private static final String TAKE = "take";

    /**
     * Bundle extra names shared by the provider requests and by call() on the receiving process.
     */
    private static final String _KEY = "key";
    private static final String _DATA = "data";
    private static final String _RESULT = "result";
    private static final String _AUTHORITY = "authority";
    private static final String _SCHEMA = "schema";
    private static final String _TIME = "timestamp";
    private static final String _EXTRA = "extra";

    private Context mContext;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SQLiteStorage mInstance;

    /**
     * The version argument is not used; DATABASE_VERSION is what reaches SQLiteOpenHelper.
     */
    private SQLiteStorage(Context context, String dbPath, int version) {
        super(context, dbPath, null, DATABASE_VERSION);
        mContext = context;

        DevicePowerUtils.logVipcDebug(TAG, "DatabaseHelper.constructor idle conn time out set");
        // setIdleConnectionTimeout does not exist on older platforms, where calling it throws an
        // Error rather than an Exception, hence the Throwable catch; the helper still works
        // without the timeout.
        try {
            // 设置SQLite中数据库连接池中资源最大空闲时间
            setIdleConnectionTimeout(IDLE_CONNECTION_TIMEOUT_MS);
        } catch (Throwable e) {
            DevicePowerUtils.logVipcErrorMessage(TAG, DevicePowerUtils.newStringBuilder("SQLiteSdCardStorage init exception ").append(e.getMessage()).toString());
        }
    }

    /**
     * Resolves files/vipc/SQLiteStorage.db in app-private storage and creates the directory and an
     * empty file. Failures are only logged and the path is still returned, so a problem shows up
     * later, at getWritableDatabase.
     */
    private static String getDbPath(Context context) {
        File directory = new File(context.getFilesDir(), DATABASE_DIRECTORY);
        File file = new File(directory, DATABASE_NAME);
        DevicePowerUtils.logVipcDebug(TAG, DevicePowerUtils.newStringBuilder("createFile path=").append(file.getAbsolutePath()).toString());
        if (!directory.exists()) {
            directory.mkdirs();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            DevicePowerUtils.logVipcErrorMessage(TAG, DevicePowerUtils.newStringBuilder("createFile exception ").append(e.getMessage()).toString());
        }

        return file.getAbsolutePath();
    }

    /**
     * Double-checked lazy singleton. The application context is read from BusConfig on the first
     * call and kept for provider lookups.
     */
    public static SQLiteStorage getInstance(){
        if (mInstance != null) {
            return mInstance;
        } else {
            synchronized (SQLiteStorage.class) {
                if (mInstance != null) {
                    return mInstance;
                } else {
                    mInstance = new SQLiteStorage(BusConfig.getApplicationContext(), getDbPath(BusConfig.getApplicationContext()), 1);
                }
            }
        }
        return mInstance;
    }

    /**
     * Chooses the local table or the remote provider by whether the authority belongs to this
     * package; see isSelf.
     */
    @Override
    public byte[] take(String authority, String schema, String key) {
        if (isSelf(authority)) {
            return takeBySqlite(authority, schema, key);
        } else {
            return takeByProvider(authority, schema, key);
        }
    }

    /**
     * There is no read path for Bundles, so this always returns null.
     */
    @Override
    public Bundle takeComplex(String authority, String schema, String key) {
        return null;
    }

    @Override
    public boolean put(String authority, String schema, String key, byte[] data) {
        if (isSelf(authority)) {
            return insertBySqlite(authority, schema, key, data);
        } else {
            return insertByProvider(authority, schema, key, data);
        }
    }

    /**
     * Both branches lead to methods that only log and return false, so this always returns false.
     */
    @Override
    public boolean putComplex(String authority, String schema, String key, Bundle bundle) {
        if (isSelf(authority)) {
            return insertComplexBySqlite(authority, schema, key, bundle);
        } else {
            return insertComplexByProvider(authority, schema, key, bundle);
        }
    }

    /**
     * The match is by package prefix. For package "a.b", the authority "a.b.provider" counts as local.
     * An empty authority or an empty package name always takes the provider path.
     */
    private boolean isSelf(String authority) {
        String pkgName = BusUtil.pkgName();
        DevicePowerUtils.logVipcDebug(TAG, "isSelf authority=" + authority + ", current pkgName=" + pkgName);

        if (TextUtils.isEmpty(authority) || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        // The trailing dot in the prefix test means that, for package "a.b", the authority "a.bc"
        // is not local.
        return authority.equals(pkgName) || authority.startsWith(pkgName + ".");
    }

    /**
     * 从SQLite中获取数据。
     *
     * @return 查询到的数据，没有时为null
     */
    private byte[] takeBySqlite(String authority, String schema, String key) {
        // 创建主键ID
        String id = authority + "_" + schema + "_" + key;
        DevicePowerUtils.logVipcDebug(TAG, "takeBySqlite id=" + id);

        // 查询数据库
        SQLiteDatabase database = null;
        try {
            // The first successful open runs onCreate. Only SQLiteException is caught here; other
            // exceptions reach the caller.
            database = getWritableDatabase();
        } catch (SQLiteException exception) {
            DevicePowerUtils.logVipcErrorMessage(TAG, DevicePowerUtils.newStringBuilder("takeBySqlite getWritableDatabase exception ").append(exception.getMessage()).toString());
        }
        if (database == null) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "takeBySqlite database=null");
            return null;
        }

        // 从数据库中读取数据
        Cursor cursor = null;
        try {
            // Returns every row whose key column holds the combined id. For authority "a", schema
            // "s" and key "k", the id is "a_s_k".
            cursor = database.query(TABLE_NAME, new String[]{
                            _KEY,
                            _DATA
                    },
                    _KEY + " = ?",
                    new String[]{
                            id
                    },
                    null, null, null
            );
        } catch (Exception exception) {
            LogHelper.logVipcError(exception, DevicePowerUtils.newStringBuilder("takeBySqlite query exception "), TAG);
        }
        if (cursor == null) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "takeBySqlite cursor=null");
            return null;
        }

        // 遍历所有匹配结果，取最后一条记录的数据
        byte[] data = null;
        // The loop keeps the blob of the last row the cursor yields. With no ORDER BY, which of
        // several rows for one id wins depends on SQLite's scan order. With no match, data stays
        // null.
        while (cursor.moveToNext()) {
            int index = cursor.getColumnIndex(_DATA);
            data = cursor.getBlob(index);
        }
        try {
            cursor.close();
        } catch (SQLiteException e1) {
            DevicePowerUtils.logVipcErrorMessage(TAG, DevicePowerUtils.newStringBuilder("takeBySqlite cursor.close exception ").append(e1.getMessage()).toString());
        }

        // 删除过期数据
        if (hasOverdueData(database)) {
            // The blob was read before this delete, so a stale row found by this call is still
            // returned once before it is removed.
            try {
                // 删除今天之前写入的所有数据
                String whereClause = "timestamp < date('now')";
                // date('now') is today's UTC date as 'YYYY-MM-DD'. A row stamped yesterday at
                // 23:59:59 UTC sorts below it and is deleted, while one stamped today at 00:00:00
                // sorts above it and is kept.
                int count = database.delete(TABLE_NAME, whereClause, null);
                DevicePowerUtils.logVipcDebug(TAG, "takeBySqlite delete count=" + count);
            } catch (SQLiteException e2) {
                DevicePowerUtils.logVipcErrorMessage(TAG, DevicePowerUtils.newStringBuilder("takeBySqlite delete exception ").append(e2.getMessage()).toString());
            }
        }

        return data;
    }

    /**
     * 往本应用的SQLite中写入Bundle数据，暂不支持
     */
    private boolean insertComplexBySqlite(String authority, String schema, String key, Bundle bundle) {
        // 创建主键ID
        String id = authority + "_" + schema + "_" + key;
        DevicePowerUtils.logVipcDebug(TAG, "insertComplexBySqlite not support for " + id);
        return false;
    }

    /**
     * 往本应用的SQLite中写入数据
     */
    private boolean insertBySqlite(String authority, String schema, String key, byte[] data) {
        // 创建主键ID
        String id = authority + "_" + schema + "_" + key;
        DevicePowerUtils.logVipcDebug(TAG, "insertBySqlite id=" + id);

        // 创建插入数据
        ContentValues values = new ContentValues();
        // The key column stores the combined id, not the raw key. A remote put arrives through
        // call() with the same three parts, so it produces the same id as a local put.
        values.put(_KEY, id);
        values.put(_DATA, data);

        // 操作数据库
        SQLiteDatabase database = null;
        try {
            database = getWritableDatabase();
        } catch (SQLiteException exception) {
            DevicePowerUtils.logVipcErrorMessage(TAG, DevicePowerUtils.newStringBuilder("insertBySqlite getWritableDatabase exception ").append(exception.getMessage()).toString());
        }
        if (database == null) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "insertBySqlite database=null");
            return false;
        }
        // insert returns -1 on failure; AUTOINCREMENT row ids start at 1, so a positive id means
        // the row was written.
        if (database.insert(TABLE_NAME, null, values) > 0) {
            return true;
        }

        return false;
    }

    /**
     * 获取数据库中是否有过期数据
     */
    private boolean hasOverdueData(SQLiteDatabase database) {
        // If the count query throws, count stays 0, so no delete is attempted on that read.
        long count = 0;
        try {
            // 查看有多少过期数据（条目数）
            count = DatabaseUtils.queryNumEntries(database, TABLE_NAME, "timestamp < date('now')", null);
        } catch (Exception e) {
            LogHelper.logVipcError(e, DevicePowerUtils.newStringBuilder("hasOverdueData exception "), TAG);
        }
        DevicePowerUtils.logVipcDebug(TAG, "hasOverdueData count=" + count);
        return count > 0;
    }

    /**
     * 从ContentProvider中获取数据。
     */
    private byte[] takeByProvider(String authority, String schema, String key) {
        byte[] data = null;

        // 创建主键ID
        String id = authority + "_" + schema + "_" + key;
        DevicePowerUtils.logVipcDebug(TAG, "takeByProvider id=" + id);
        Uri dstUri = BusUtil.getUriWithUserID(authority, "SQLite");

        ContentProviderClient client = null;
        try {
            // An unstable client does not tie this process's life to the provider's process. It is
            // released in the finally block on every path once acquired.
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(dstUri);
            if (client == null) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "takeByProvider client=null");
                return null;
            }

            Bundle extras = new Bundle();
            extras.putString(_AUTHORITY, authority);
            extras.putString(_SCHEMA, schema);
            extras.putString(_KEY, key);
            // Only the three parts are sent; the receiving process rebuilds the id in its own
            // takeBySqlite.
            Bundle bundle = client.call(TAKE, "SQLite", extras);
            if (bundle == null) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "takeByProvider bundle=null");
                return null;
            }
            data = bundle.getByteArray(_DATA);
        } catch (Exception exception) {
            DevicePowerUtils.logVipcError(TAG, "takeByProvider authority=" + authority + ", schema=" + schema + ", exception=" + exception.getMessage(), exception);
        } catch (UnsatisfiedLinkError error) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "takeByProvider authority=" + authority + ", schema=" + schema + ", error=" + error);
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    LogHelper.logVipcError(e, DevicePowerUtils.newStringBuilder("takeByProvider client.release exception "), TAG);
                }
            }
        }
        return data;
    }

    /**
     * 往ContentProvider中写入数据。
     * 调用过程中出现异常时返回true
     */
    private boolean insertByProvider(String authority, String schema, String key, byte[] data) {
        boolean result = true;

        // 创建主键ID
        String id = authority + "_" + schema + "_" + key;
        DevicePowerUtils.logVipcDebug(TAG, "insertByProvider id=" + id);
        Uri dstUri = BusUtil.getUriWithUserID(authority, "SQLite");

        ContentProviderClient client = null;
        try {
            client = mContext.getContentResolver().acquireUnstableContentProviderClient(dstUri);
            if (client == null) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "insertByProvider client=null");
                // A missing provider or a null reply returns false; only the exception paths fall
                // through with result still true.
                return false;
            }

            Bundle extras = new Bundle();
            extras.putString(_AUTHORITY, authority);
            extras.putString(_SCHEMA, schema);
            extras.putString(_KEY, key);
            extras.putByteArray(_DATA, data);
            Bundle bundle = client.call(PUT, "SQLite", extras);
            if (bundle == null) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "insertByProvider bundle=null");
                return false;
            }
            // getBoolean yields false when the reply has no "result" entry.
            result = bundle.getBoolean(_RESULT);
            DevicePowerUtils.logVipcDebug(TAG, "insertByProvider result=" + result);
        } catch (Exception exception) {
            DevicePowerUtils.logVipcError(TAG, "insertByProvider authority=" + authority + ", schema=" + schema + ", exception=" + exception.getMessage(), exception);
        } catch (UnsatisfiedLinkError error) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "insertByProvider authority=" + authority + ", schema=" + schema + ", error=" + error);
        } finally {
            if (client != null) {
                try {
                    client.release();
                } catch (Exception e) {
                    LogHelper.logVipcError(e, DevicePowerUtils.newStringBuilder("insertByProvider client.release exception "), TAG);
                }
            }
        }
        return result;
    }

    /**
     * 往ContentProvider中写入Bundle数据，暂不支持
     */
    private boolean insertComplexByProvider(String authority, String schema, String key, Bundle bundle) {
        String id = authority + "_" + schema + "_" + key;
        DevicePowerUtils.logVipcDebug(TAG, "insertComplexByProvider not support for " + id);
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file has no schema version yet, creating the single table.
        db.execSQL(CREATION_SQL_STATEMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    /**
     * 处理put/take请求，在本地SQLite中读写数据
     */
    @Override
    public Bundle call(String method, Bundle arg) {
        // Provider-side entry point for the requests built by takeByProvider and insertByProvider.
        // An unknown method returns an empty Bundle.
        DevicePowerUtils.logVipcDebug(TAG, "call " + method);
        Bundle result = new Bundle();
        switch (method) {
            case PUT:
                byte[] data = arg.getByteArray(_DATA);
                boolean insertRet = insertBySqlite(arg.getString(_AUTHORITY), arg.getString(_SCHEMA), arg.getString(_KEY), data);
                result.putBoolean(_RESULT, insertRet);
                break;

            case TAKE:
                data = takeBySqlite(arg.getString(_AUTHORITY), arg.getString(_SCHEMA), arg.getString(_KEY));
                // On a miss, a null array is stored, and the caller's getByteArray then yields
                // null.
                result.putByteArray(_DATA, data);
                break;

            default:
                break;
        }

        return result;
    }
}

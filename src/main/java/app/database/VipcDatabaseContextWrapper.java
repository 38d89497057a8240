/*
 * A context wrapper, built once as a lazy singleton, that places database files under
 * /data/bbkcore when a file can exist there. Both openOrCreateDatabase overloads resolve their
 * path through getDatabasePath. That method makes sure the file exists under /data/bbkcore, and if
 * it cannot, it falls back to the base context's default database path.
 */
package app.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import app.device.DevicePowerUtils;

public final class VipcDatabaseContextWrapper extends ContextWrapper {
    public static volatile VipcDatabaseContextWrapper instance = null;

    public VipcDatabaseContextWrapper(Context base) {
        super(base);
    }

    /**
     * Double-checked locking on the volatile field means only the first caller's context is
     * wrapped; later base arguments are ignored. The application context is preferred, and base
     * itself is used when it is null.
     */
    public static VipcDatabaseContextWrapper getInstance(Context base) {
        if (instance == null) {
            synchronized (VipcDatabaseContextWrapper.class) {
                if (instance == null) {
                    Context applicationContext = base.getApplicationContext();
                    if (applicationContext == null) {
                        applicationContext = base;
                        DevicePowerUtils.logDebug("VipcDatabaseContextWrapper", "fallback to non-application context");
                    }

                    instance = new VipcDatabaseContextWrapper(applicationContext);
                }
            }
        }
        return instance;
    }

    @Override
    public File getDatabasePath(String name) {
        String filePath = "/data/bbkcore/" + name;
        // True when the file already exists or createNewFile makes it; an IOException or
        // SecurityException leaves it false, which selects the default path.
        boolean created = false;
        // 在 /data/bbkcore 下创建数据库文件，失败时回退到默认路径
        if (!TextUtils.isEmpty(filePath)) {
            File dbFile = new File(filePath);
            if (dbFile.exists()) {
                created = true;
                DevicePowerUtils.logDebug("VipcFileUtils", "createFileIfNeed: file exists");
            } else {
                try {
                    created = dbFile.createNewFile();
                } catch (IOException | SecurityException e) {
                    DevicePowerUtils.logErrorThrowable("VipcFileUtils", "failed to create file : " + dbFile.getAbsolutePath(), e);
                }
            }
            DevicePowerUtils.logDebug("VipcFileUtils", "createFileIfNeed: fileCreated =" + created);
        }
        File file;
        if (created) {
            file = new File("/data/bbkcore", name);
        } else {
            file = super.getDatabasePath(name);
        }
        return file;
    }

    /**
     * The mode and factory arguments are not forwarded, and a null cursor factory is used. The
     * file that getDatabasePath has just created may be empty when it is opened.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name), null);
    }

    /**
     * Behaves like the overload without a handler; errorHandler, mode and factory are not
     * forwarded.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(this.getDatabasePath(name), null);
    }
}

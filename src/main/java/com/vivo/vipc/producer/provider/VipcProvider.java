/*
 * Serves two SQLite tables, register and notification, to other processes through a
 * ContentProvider, and also accepts two command URIs that start live-data fetches and deliver view
 * events to producers that LiveDataManager looks up. onCreate must run first. It sets the log tag
 * and the authority prefix from the host package name, fills the static UriMatcher, creates the
 * shared database helper and loads the package whitelist. Each insert, query, update, delete and
 * call first passes checkProviderPermission. Successful writes then publish a change through
 * BusConfig.notifyChange on a URI that can carry the row id, a module path, a trigger action and a
 * dbver=3 tag. call() does no database work and forwards to a Storage chosen by its arg.
 */
package com.vivo.vipc.producer.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.appcompat.app.LogHelper;

import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.tables.NotificationTable;
import com.vivo.vipc.common.database.tables.RegisterTable;
import com.vivo.vipc.common.utils.BuildInfo;
import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.storage.Storage;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.PackageUtil;
import com.vivo.vipc.internal.database.VipcDatabaseHelper;
import com.vivo.vipc.livedata.LiveDataProducer;
import com.vivo.vipc.livedata.NuwaViewListener;
import com.vivo.vipc.livedata.NuwaViewMeta;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import app.database.VipcDatabaseContextWrapper;

import app.livedata.LiveDataFetchRequest;
import app.livedata.ProduceLiveDataTask;
import app.livedata.LiveDataManager;

import app.device.DevicePowerUtils;

import executor.TaskExecutor;

import signature.SignatureUtil;

/**
 * Every instance shares the static s_urlMatcher and the static VipcDatabaseHelper.instance. The
 * expiry counter and the whitelist string belong to each instance.
 */
public class VipcProvider extends ContentProvider{
    public static final String TAG = "VipcProvider";
    /**
     * Query parameter name for the database version. Each notify URI that carries query parameters
     * gets it, always with the value "3".
     */
    public static final String KEY_DB_VERSION = "dbver";
    /**
     * Period of the expired-notification cleanup, counted in notification inserts.
     */
    private static final int CHECK_EXPIRE_NOTIFICATION_TOKEN_COUNT = 100;
    /**
     * Counts notification inserts since the last cleanup. It is reset to 0 each time the cleanup
     * runs.
     */
    private int checkExpireNotificationsToken = 0;
    public static final int FETCH_REQUEST_SUCCESS = 1;

    /**
     * Codes that s_urlMatcher returns for the patterns registered in initUriMatcher. They must
     * stay distinct. A URI that matches no pattern yields UriMatcher.NO_MATCH and falls through
     * every switch below.
     */
    public static final int URL_REGISTER = 1;
    public static final int URL_REGISTER_ID = 2;
    public static final int URL_NOTIFICATION = 3;
    public static final int URL_NOTIFICATION_ID = 4;
    public static final int URL_FETCG_LIVE_DATA = 5;
    public static final int URL_NOTIFICATION_QUERY_COUNT = 6;
    public static final int URL_VIPC_EVENT = 7;

    /**
     * Static, so every provider instance in the process shares it. initUriMatcher adds the
     * patterns from onCreate.
     */
    public static final UriMatcher s_urlMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    /**
     * Set in onCreate from the process-wide helper. It is null until onCreate has run.
     */
    public VipcDatabaseHelper mOpenHelper = null;
    /**
     * Raw value of the whitelistapp property. It stays null when the asset cannot be read, and
     * then isWhiteListApp rejects every package.
     */
    private String mWhiteListApp = null;

    @Override
    public boolean onCreate() {
        // DevicePowerUtils prefixes its log output with the host package name followed by a dash.
        DevicePowerUtils.logTag = getAuthorityPrefix() + "-";
        DevicePowerUtils.logVipcDebug(TAG, "onCreate");
        // Must come before initUriMatcher, which registers nothing while
        // VipcDbConstants.sAuthority is empty.
        VipcDbConstants.initAuthorityPrefix(getAuthorityPrefix());
        initUriMatcher();
        Context context = getContext();
        // Double-checked locking on the helper class. It creates a single helper per process even
        // when several providers start at the same time. The inner null check stops a second
        // thread from replacing the instance after it waited for the lock.
        if (VipcDatabaseHelper.instance == null) {
            synchronized (VipcDatabaseHelper.class) {
                if (VipcDatabaseHelper.instance == null) {
                    // A null context makes onCreate throw instead of returning false, so the
                    // provider fails to start.
                    if (context == null) {
                        IllegalArgumentException e = new IllegalArgumentException("context is null, can't created DatabaseHelper");
                        DevicePowerUtils.logVipcError("VipcDatabaseHelper", "invalid context", e);
                        throw e;
                    }
                    BusUtil.checkIoError(context);
                    // The helper gets the context from VipcDatabaseContextWrapper.getInstance, not
                    // the provider's context directly.
                    VipcDatabaseHelper.instance = new VipcDatabaseHelper(VipcDatabaseContextWrapper.getInstance(context));
                }
            }
        }
        // Every instance reuses the same helper, so all of them read and write one database.
        mOpenHelper = VipcDatabaseHelper.instance;
        // The whitelist is loaded last. A failure there is only logged, and onCreate still returns
        // true.
        initWhiteList();
        return true;
    }

    // Removes expired live data notifications once every CHECK_EXPIRE_NOTIFICATION_TOKEN_COUNT calls
    private void checkExpireNotifications(SQLiteDatabase db) {
        // Worked example: calls 1 to 99 return early. Call 100 resets the counter to 0 and runs
        // the delete. The next run is on call 200.
        checkExpireNotificationsToken++;
        if(checkExpireNotificationsToken % CHECK_EXPIRE_NOTIFICATION_TOKEN_COUNT != 0) {
            return;
        }
        checkExpireNotificationsToken = 0;
        long startTime = System.currentTimeMillis();
        // Removes type=2 rows whose expired_time is below the current wall-clock time.
        // expired_time must therefore be stored in epoch milliseconds.
        String selection = "type=2 and expired_time < " + startTime;
        try {
            int count = db.delete("notification", selection, null);
            DevicePowerUtils.logVipcInfo(TAG, "checkExpireNotifications ,count=" + count + ", spend time=" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            DevicePowerUtils.logVipcWarn(TAG, e.getMessage());
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        DevicePowerUtils.logVipcDebug(TAG, "insert uri=" + url + ", values={" + values + "}");
        if (!checkProviderPermission()) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "insert permission denied");
            return null;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Stays -1 when insertOrThrow throws. The rowId > 0 checks below then skip the
        // notification and the method returns null.
        long rowId = -1;
        final int match = s_urlMatcher.match(url);
        switch (match) {
            // Both register patterns insert into the whole table. Any id in a register/# URI is
            // ignored, and SQLite assigns the row id.
            case URL_REGISTER:
            case URL_REGISTER_ID:
                try {
                    rowId = db.insertOrThrow("register", null, values);
                } catch (Exception e) {
                    DevicePowerUtils.logVipcError(TAG, "insert SQLException URL_REGISTER inserting " + rowId, e);
                }
                DevicePowerUtils.logVipcDebug(TAG, "insert URL_REGISTER row=" + rowId);
                // The caller and the subscribers receive the same URI.
                if (rowId > 0) {
                    Uri returnUri = ContentUris.withAppendedId(RegisterTable.getTableUri(), rowId);
                    String type = url.getQueryParameter("arg_source_type");
                    String pkgName = url.getQueryParameter("arg_pkg_name");
                    // The parameters are added only when both values are present. Example: for row
                    // 5 with type a and package b, the result is
                    // register/5?arg_source_type=a&arg_pkg_name=b&dbver=3. With either value
                    // missing, it stays register/5.
                    if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(pkgName)) {
                        returnUri = returnUri.buildUpon().appendQueryParameter("arg_source_type", type)
                                .appendQueryParameter("arg_pkg_name", pkgName)
                                .appendQueryParameter(KEY_DB_VERSION, "3")
                                .build();
                    }
                    BusConfig.notifyChange(getContext(), returnUri);
                    DevicePowerUtils.logVipcDebug(TAG, "insert type=" + type + ", pkgName=" + pkgName
                            + ", notify returnUri=" + returnUri);
                    return returnUri;
                }
                break;
            case URL_NOTIFICATION:
            case URL_NOTIFICATION_ID:
                // Runs before the insert, so every notification insert attempt advances the
                // cleanup counter, including one that later fails.
                checkExpireNotifications(db);
                try {
                    rowId = db.insertOrThrow("notification", null, values);
                } catch (Exception e) {
                    DevicePowerUtils.logVipcError(TAG, "insert SQLException URL_NOTIFICATION inserting " + rowId, e);
                }
                DevicePowerUtils.logVipcDebug(TAG, "insert URL_NOTIFICATION row=" + rowId);
                if (rowId > 0) {
                    String action = url.getQueryParameter("arg_livedata_action");
                    Uri returnUri = null;
                    // This is the URI returned to the caller. It carries the live-data action when
                    // one was passed, but never dbver or a trigger action.
                    if (!TextUtils.isEmpty(action)) {
                        returnUri = NotificationTable.getTableUri().buildUpon().appendPath(String.valueOf(rowId))
                                .appendQueryParameter("arg_livedata_action", action).build();
                    } else {
                        returnUri = NotificationTable.getTableUri().buildUpon().appendPath(String.valueOf(rowId)).build();
                    }
                    DevicePowerUtils.logVipcDebug(TAG, "insert returnUri=" + returnUri);
                    // Subscribers get a separate URI. With a module path it is the module builder
                    // plus the row id, dbver=3 and arg_trigger_action=insert, with no live-data
                    // action. Without one, it is the returned URI plus arg_trigger_action=insert
                    // and dbver=3.
                    Uri.Builder builder = getNotificationTableModuleNotifyUriBuilder(url);
                    if (builder != null) {
                        builder = ContentUris.appendId(builder, rowId).appendQueryParameter(KEY_DB_VERSION, "3")
                                .appendQueryParameter("arg_trigger_action", "insert");
                    } else {
                        builder = returnUri.buildUpon().appendQueryParameter("arg_trigger_action", "insert")
                                .appendQueryParameter(KEY_DB_VERSION, "3");
                    }
                    // The caller's fetchId is copied onto the notify URI, so listeners can pair
                    // this insert with the fetch that asked for it.
                    String fetchId = url.getQueryParameter("fetchId");
                    if (!TextUtils.isEmpty(fetchId)) {
                        builder.appendQueryParameter("fetchId", fetchId);
                    }
                    Uri uri = builder.build();
                    BusConfig.notifyChange(getContext(), uri);
                    // Called only after notifyChange, with the subscriber URI rather than the URI
                    // returned to the caller.
                    onNotificationNotify("insert", uri);
                    return returnUri;
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Hook called after notification inserts, updates and deletes by row id. The base version only
     * logs, and it is public and non-final, so a subclass can override it.
     */
    public void onNotificationNotify(String action, Uri uri) {
        DevicePowerUtils.logVipcWarn(TAG, "onNotificationNotify action=" + action + ", uri=" + uri);
    }

    /**
     * Reads arg_module_path from the caller's URI and lets NotificationTable build the notify URI
     * from it. Every caller treats a null builder as having no module path and falls back to the
     * notification table URI.
     */
    public Uri.Builder getNotificationTableModuleNotifyUriBuilder(Uri url) {
        String modulePath = url.getQueryParameter("arg_module_path");
        DevicePowerUtils.logVipcDebug(TAG, "getNotificationTableModuleNotifyUriBuilder modulePath="
                + modulePath);
        return NotificationTable.buildNotifyUriWithModulePathSegments(modulePath);
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Any exception below, from the permission check to the query itself, is caught at the end
        // and turns into a null cursor.
        DevicePowerUtils.logVipcDebug(TAG, "query uri=" + url + ", projection=" + Arrays.toString(projectionIn) +
                ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs) + ", sortOrder = " + sortOrder);
        try {
            if (!checkProviderPermission()) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "query permission denied");
                return null;
            }
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            // Strict mode makes SQLiteQueryBuilder check the caller's selection before it runs the
            // query.
            builder.setStrict(true);
            String whereClause = null;
            final int match = s_urlMatcher.match(url);
            switch (match) {
                case URL_REGISTER:
                    builder.setTables("register");
                    break;
                case URL_REGISTER_ID:
                    builder.setTables("register");
                    // The caller's selection is kept, and the builder ANDs it with the id
                    // condition from the path.
                    builder.appendWhere("_id=" + url.getLastPathSegment());
                    break;
                case URL_NOTIFICATION:
                    builder.setTables("notification");
                    break;
                case URL_NOTIFICATION_ID:
                    builder.setTables("notification");
                    builder.appendWhere("_id="
                            + url.getLastPathSegment());
                    // For notification/# the caller's selection is dropped, so only the row id
                    // filters the rows.
                    selection = null;
                    break;
                // Because # matches only digits, notification/count never matches notification/#.
                // This branch runs raw SQL and returns a one-row cursor holding the count.
                case URL_NOTIFICATION_QUERY_COUNT: {
                    if(!TextUtils.isEmpty(selection)) {
                        // Example: selection "type=?" with args ["2"] runs "select count(_id) from
                        // notification where type=?". An empty selection counts every row.
                        whereClause = " where " + selection;
                    } else {
                        whereClause = "";
                    }
                    String sql = "select count(_id) from notification" + whereClause;
                    return db.rawQuery(sql, selectionArgs);
                }
            }
            // The optional query_limit parameter is passed as the LIMIT clause. Null means no
            // limit.
            String limit = url.getQueryParameter("query_limit");
            Cursor cursor = builder.query(db, projectionIn, selection,
                    selectionArgs, null, null, sortOrder, limit);
            return cursor;
        } catch (Exception e) {
            DevicePowerUtils.logVipcError(TAG, "query invoked exception ", e);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI; this always returns null.
        DevicePowerUtils.logVipcDebug(TAG, "getType uri=" + uri);
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        // Returns the number of rows changed for the table URIs. For fetchlive_data and
        // send_vipc_event it returns 1 or 0 as a success flag, and for an unmatched URI it returns
        // 0.
        DevicePowerUtils.logVipcDebug(TAG, "update uri=" + uri + ", values=" + values +
                ", selection=" + where + ", selectionArgs=" + Arrays.toString(whereArgs));
        if (!checkProviderPermission()) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "update permission denied");
            return 0;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Stays 0 when the update throws, which suppresses the notification below.
        int count = 0;
        final int match = s_urlMatcher.match(uri);
        switch (match) {
            case URL_REGISTER:
                try {
                    // The whole-table update uses the caller's where clause unchanged. A null
                    // where updates every row.
                    count = db.update("register", values, where,
                            whereArgs);
                } catch (Exception e) {
                    LogHelper.logVipcError(e, DevicePowerUtils.newStringBuilder("update Exception URL_REGISTER "), TAG);
                }
                DevicePowerUtils.logVipcDebug(TAG, " update URL_REGISTER count="+count);
                if (count > 0) {
                    String type = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    // Subscribers get the bare table URI, or the table URI with source type,
                    // package name and dbver=3 when both values were passed.
                    Uri notifyUri = RegisterTable.getTableUri();
                    if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(pkgName)) {
                        notifyUri = notifyUri.buildUpon().appendQueryParameter("arg_source_type", type)
                                .appendQueryParameter("arg_pkg_name", pkgName)
                                .appendQueryParameter(KEY_DB_VERSION, "3")
                                .build();
                    }
                    BusConfig.notifyChange(getContext(), notifyUri);
                    DevicePowerUtils.logVipcDebug(TAG, "update type=" + type + ", pkgName=" + pkgName
                            + ", notify uri=" + notifyUri);
                }
                break;
            case URL_REGISTER_ID:
                where = concatSelections(where, "_id=" + uri.getLastPathSegment());
                try {
                    count = db.update("register", values, where, whereArgs);
                } catch (Exception e) {
                    LogHelper.logVipcError(e, DevicePowerUtils.newStringBuilder("update SQLiteException URL_REGISTER_ID:"), TAG);
                }
                DevicePowerUtils.logVipcDebug(TAG, " update URL_REGISTER_ID count="+count);
                if (count > 0) {
                    String type = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    Uri notifyUri = RegisterTable.getTableUri();
                    // Only when both source type and package name are present does the id URI get
                    // dbver=3 and those two parameters. Otherwise subscribers receive the plain
                    // register/<id> URI with no dbver.
                    if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(pkgName)) {
                        notifyUri = RegisterTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment())
                                .appendQueryParameter(KEY_DB_VERSION, "3")
                                .appendQueryParameter("arg_source_type", type)
                                .appendQueryParameter("arg_pkg_name", pkgName).build();
                    } else {
                        notifyUri = RegisterTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment()).build();
                    }
                    BusConfig.notifyChange(getContext(), notifyUri);
                    DevicePowerUtils.logVipcDebug(TAG, "update type=" + type + ", pkgName=" + pkgName
                            + ", notify uri=" + notifyUri);
                }
                break;

            case URL_NOTIFICATION:
                try {
                    count = db.update("notification", values, where, whereArgs);
                } catch (Exception e) {
                    LogHelper.logVipcError(e, DevicePowerUtils.newStringBuilder("update SQLiteException URL_NOTIFICATION "), TAG);
                }
                DevicePowerUtils.logVipcDebug(TAG, " update URL_NOTIFICATION count=" + count);
                if (count > 0) {
                    // The notify uri carries the module path when the caller passed one
                    Uri.Builder builder = getNotificationTableModuleNotifyUriBuilder(uri);
                    Uri notifyUri = null;
                    if(builder != null) {
                        // The module path URI gets no row id here, because a whole-table update
                        // can touch many rows.
                        notifyUri = builder.appendQueryParameter("arg_trigger_action", "update")
                                .appendQueryParameter(KEY_DB_VERSION, "3")
                                .build();
                        BusConfig.notifyChange(getContext(), notifyUri);
                        DevicePowerUtils.logVipcDebug(TAG, "update notify newModulePathUri=" + notifyUri);
                    } else {
                        notifyUri = NotificationTable.getTableUri().
                                buildUpon().appendQueryParameter("arg_trigger_action", "update")
                                .appendQueryParameter(KEY_DB_VERSION, "3")
                                .build();
                        BusConfig.notifyChange(getContext(), notifyUri);
                        DevicePowerUtils.logVipcDebug(TAG, "update notify table uri=" + notifyUri);
                    }
                }
                break;

            case URL_NOTIFICATION_ID:
                // The row id is combined with the caller's selection
                where = concatSelections(where, "_id=" + uri.getLastPathSegment());
                try {
                    count = db.update("notification", values, where, whereArgs);
                } catch (Exception e) {
                    LogHelper.logVipcError(e, DevicePowerUtils.newStringBuilder("update SQLiteException URL_NOTIFICATION_ID "), TAG);
                }
                DevicePowerUtils.logVipcDebug(TAG, " update URL_NOTIFICATION_ID count=" + count);
                if (count > 0) {
                    Uri.Builder builder = getNotificationTableModuleNotifyUriBuilder(uri);
                    Uri uriWithId = null;
                    if (builder != null) {
                        DevicePowerUtils.logVipcDebug(TAG, "update notify table uri without Id");
                        // parseLong cannot fail here, because the # pattern only matched a numeric
                        // last segment.
                        builder = ContentUris.appendId(builder, Long.parseLong(uri.getLastPathSegment()));
                        uriWithId = builder.build();
                    } else {
                        DevicePowerUtils.logVipcDebug(TAG, "update notify table uri with id");
                        uriWithId = NotificationTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment()).build();
                    }
                    // The parameter order is trigger action, then the optional live-data action,
                    // then dbver=3. Both branches above feed into this same tail.
                    builder = uriWithId.buildUpon().appendQueryParameter("arg_trigger_action", "update");
                    String action = uri.getQueryParameter("arg_livedata_action");
                    if (!TextUtils.isEmpty(action)) {
                        builder = builder.appendQueryParameter("arg_livedata_action", action);
                    }
                    builder.appendQueryParameter(KEY_DB_VERSION, "3");
                    uriWithId = builder.build();
                    BusConfig.notifyChange(getContext(), uriWithId);
                    onNotificationNotify("update", uriWithId);
                }
                break;

            // Builds a LiveDataFetchRequest from the bizId, cmd, fromPkgName and fetchId query
            // parameters and hands it to the producer registered for bizId. No database row is
            // touched. Any missing or unparsable parameter returns 0 before anything is counted or
            // queued.
            case URL_FETCG_LIVE_DATA: {
                String moduleName = uri.getQueryParameter("bizId");
                String cmdStr = uri.getQueryParameter("cmd");
                String fromPkgName = uri.getQueryParameter("fromPkgName");
                String fetchIdStr = uri.getQueryParameter("fetchId");
                DevicePowerUtils.logVipcDebug(TAG, "update URL_FETCG_LIVE_DATA schema=" + moduleName + ", cmd=" + cmdStr
                        + ", fromPkgName=" + fromPkgName + ", fetchId=" + fetchIdStr);
                int cmd = 0;
                try {
                    // A null or non-numeric cmd throws NumberFormatException, which is caught and
                    // returns 0.
                    cmd = Integer.parseInt(cmdStr);
                } catch (Exception e) {
                    DevicePowerUtils.logVipcWarn(TAG, "update error cmdString=" + cmdStr);
                    return 0;
                }
                long fetchId = -1;
                try {
                    fetchId = Long.parseLong(fetchIdStr);
                } catch (Exception e) {
                    DevicePowerUtils.logVipcWarn(TAG, "update error fetchIdString=" + fetchIdStr);
                    return 0;
                }
                if (TextUtils.isEmpty(moduleName)) {
                    DevicePowerUtils.logVipcWarn(TAG, "update error schema ");
                    return 0;
                }
                if (TextUtils.isEmpty(fromPkgName)) {
                    DevicePowerUtils.logVipcWarn(TAG, "update error fromPkgNmae");
                    return 0;
                }

                LiveDataFetchRequest request = new LiveDataFetchRequest();
                request.schema = moduleName;
                request.fetchId = fetchId;
                request.cmd = cmd;
                request.fromPkgName = fromPkgName;
                // A null values becomes an empty ContentValues, so request.param is never null.
                request.param = values != null ? values : new ContentValues();
                DevicePowerUtils.logVipcDebug("LiveDataFectchRequest", " onBegin: " + request.toString());
                // The start time uses SystemClock.uptimeMillis, which pauses during deep sleep.
                // Elapsed times measured against it must use the same clock.
                request.startTime = SystemClock.uptimeMillis();
                LiveDataManager manager = LiveDataManager.instance;
                Context context = getContext();
                // Counted before the producer lookup, so requests that find no producer are
                // included too.
                LiveDataManager.receiveFetchCount.incrementAndGet();
                DevicePowerUtils.logVipcInfo("LiveDataMananger", "onFetchRequestP(): fetchId = " + request.fetchId
                        + ",schema = " + request.schema + ",cmd =" + request.cmd + ",fromPkgName= " + request.fromPkgName);
                LiveDataProducer producer = manager.findProducer(context, request.schema);
                if (producer != null) {
                    // the producer runs on the task executor
                    TaskExecutor.getInstance().executor.execute(new ProduceLiveDataTask(manager, producer, context, request));
                    // 1 means only that the task was queued on the executor. The producer may not
                    // have run yet.
                    return 1;
                }
                // With no producer for the schema, the request is ended here and the caller gets
                // 0.
                request.onEnd2();
                DevicePowerUtils.logVipcWarn(TAG, "update URL_FETCG_LIVE_DATA error fetchId=" + fetchIdStr);
                return 0;
            }
            // Delivers a view event to the producer registered for bizId. It needs a numeric cmd
            // and non-empty bizId, fromPkgName and event. Only the two event names checked below
            // have any effect; any other event returns 0.
            case URL_VIPC_EVENT: {
                String schema = uri.getQueryParameter("bizId");
                String cmd2 = uri.getQueryParameter("cmd");
                String fromPkgName2 = uri.getQueryParameter("fromPkgName");
                String event = uri.getQueryParameter("event");
                DevicePowerUtils.logVipcDebug(TAG, "update URL_VIPC_EVENT schema=" + schema + ", cmd=" + cmd2
                        + ", fromPkgName=" + fromPkgName2 + ", event=" + event);
                // The -1 default is always overwritten, because a parse failure returns early.
                int cmd3 = -1;
                try {
                    cmd3 = Integer.parseInt(cmd2);
                } catch (Exception e) {
                    DevicePowerUtils.logVipcWarn(TAG, "update error cmd=" + cmd2);
                    return 0;
                }
                if (TextUtils.isEmpty(schema)) {
                    DevicePowerUtils.logVipcWarn(TAG, "update error schema");
                    return 0;
                }
                if (TextUtils.isEmpty(fromPkgName2)) {
                    DevicePowerUtils.logVipcWarn(TAG, "update error fromPkgNmae");
                    return 0;
                }
                if (TextUtils.isEmpty(event)) {
                    DevicePowerUtils.logVipcWarn(TAG, "update error event");
                    return 0;
                }
                LiveDataManager manager = LiveDataManager.instance;
                Context context = getContext();
                DevicePowerUtils.logVipcDebug("LiveDataMananger", "receiveEvent : " + fromPkgName2 + "," + schema
                        + "," + cmd3 + "," + event);
                LiveDataProducer producer = manager.findProducer(context, schema);
                boolean result = false;
                if (producer != null) {
                    try {
                        // A click counts as success even when the producer has no meta or listener
                        // for cmd3, as long as nothing throws.
                        if ("___NUWA_VIEW_ON_CLICK".equals(event)) {
                            NuwaViewMeta nuwaViewMeta = producer.getNuwaViewMeta(context, cmd3);
                            if (nuwaViewMeta != null) {
                                NuwaViewListener nuwaViewListener = nuwaViewMeta.getNuwaViewListener();
                                if (nuwaViewListener != null) {
                                    // values is read only once a listener exists. If values is
                                    // null, the exception is caught below and the call returns 0.
                                    String jsonContent = values.getAsString("nuwaJsonContent");
                                    nuwaViewListener.onClick(schema, cmd3, values.getAsString("viewId"),
                                            fromPkgName2, jsonContent);
                                }
                            }
                            result = true;
                        } else if ("___NUWA_VIEW_ON_EXPOSURE".equals(event)) {
                            NuwaViewMeta nuwaViewMeta = producer.getNuwaViewMeta(context, cmd3);
                            if (nuwaViewMeta != null) {
                                NuwaViewListener nuwaViewListener = nuwaViewMeta.getNuwaViewListener();
                                if (nuwaViewListener != null) {
                                    // A missing or non-boolean exposure value is passed to the
                                    // listener as false.
                                    Boolean exposure = values.getAsBoolean("exposure");
                                    String jsonContent = values.getAsString("nuwaJsonContent");
                                    nuwaViewListener.onExposure(schema, cmd3,
                                            exposure != null ? exposure.booleanValue() : false,
                                            fromPkgName2, jsonContent);
                                    // Unlike a click, an exposure counts as success only when a
                                    // listener actually received it.
                                    result = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions from the producer or the listener are logged and turned into
                        // a 0 result rather than passed to the caller.
                        DevicePowerUtils.logVipcError("LiveDataMananger", e.getMessage(), e);
                        result = false;
                    }
                }
                if(result) {
                    return 1;
                }
                return 0;
            }
        }
        // Reached by the four table cases and by an unmatched URI, for which count is still 0.
        return count;
    }

    /**
     * ANDs two selections and skips an empty side. Examples: (null, "_id=3") gives "_id=3",
     * ("a=1", "") gives "a=1", and ("a=1", "_id=3") gives "a=1 AND _id=3".
     */
    public static String concatSelections(String selection1, String selection2) {
        if (TextUtils.isEmpty(selection1)) {
            return selection2;
        } else if (TextUtils.isEmpty(selection2)) {
            return selection1;
        } else {
            return selection1 + " AND " + selection2;
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Returns the number of rows deleted. For an unmatched URI, or when permission is denied
        // or the database cannot be opened, it returns 0.
        DevicePowerUtils.logVipcDebug(TAG, "delete uri=" + uri + ", selection=" + where +
                ", selectionArgs=" + Arrays.toString(whereArgs));
        if (!checkProviderPermission()) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "delete permission denied");
            return 0;
        }
        SQLiteDatabase db = null;
        // Unlike insert and update, a failure to open the database is caught here and turned into
        // a 0 result.
        try {
            db = mOpenHelper.getWritableDatabase();
        } catch (Exception e) {
            LogHelper.logVipcError(e, DevicePowerUtils.newStringBuilder("delete getWritableDatabase exception "), TAG);
        }
        if (db == null) {
            return 0;
        }
        int count = 0;
        final int match = s_urlMatcher.match(uri);
        switch (match) {
            case URL_REGISTER:
                try {
                    // SQLiteDatabase.delete with a null where removes every row in the table.
                    count = db.delete("register", where, whereArgs);
                } catch (Exception e) {
                    LogHelper.logVipcError(e, DevicePowerUtils.newStringBuilder("delete SQLiteException "), TAG);
                }
                DevicePowerUtils.logVipcDebug(TAG, " delete URL_REGISTER count=" + count);
                if (count > 0) {
                    String type = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    Uri notifyUri = RegisterTable.getTableUri();
                    if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(pkgName)) {
                        // dbver is added before the source type and package name here, the
                        // opposite order from insert and update. Listeners should therefore read
                        // parameters by name, not by position.
                        notifyUri = notifyUri.buildUpon().appendQueryParameter(KEY_DB_VERSION, "3")
                                .appendQueryParameter("arg_source_type", type)
                                .appendQueryParameter("arg_pkg_name", pkgName).build();
                    }
                    BusConfig.notifyChange(getContext(), notifyUri);
                    DevicePowerUtils.logVipcDebug(TAG, "delete type=" + type + ", pkgName=" + pkgName
                            + ", notify uri=" + notifyUri);
                }
                break;

            case URL_REGISTER_ID:
                where = concatSelections(where, "_id=" + uri.getLastPathSegment());
                try {
                    count = db.delete("register", where, whereArgs);
                } catch (Exception e) {
                    LogHelper.logVipcError(e, DevicePowerUtils.newStringBuilder("delete SQLiteException "), TAG);
                }
                DevicePowerUtils.logVipcDebug(TAG, " delete URL_REGISTER_ID count=" + count);
                if (count > 0) {
                    String type = uri.getQueryParameter("arg_source_type");
                    String pkgName = uri.getQueryParameter("arg_pkg_name");
                    Uri notifyUri = RegisterTable.getTableUri();
                    if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(pkgName)) {
                        notifyUri = RegisterTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment())
                                .appendQueryParameter(KEY_DB_VERSION, "3")
                                .appendQueryParameter("arg_source_type", type)
                                .appendQueryParameter("arg_pkg_name", pkgName).build();
                    } else {
                        notifyUri = RegisterTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment()).build();
                    }
                    BusConfig.notifyChange(getContext(), notifyUri);
                    DevicePowerUtils.logVipcDebug(TAG, "delete type=" + type + ", pkgName=" + pkgName
                            + ", notify uri=" + notifyUri);
                }
                break;

            case URL_NOTIFICATION:
                try {
                    count = db.delete("notification", where, whereArgs);
                } catch (Exception e) {
                    LogHelper.logVipcError(e, DevicePowerUtils.newStringBuilder("delete SQLiteException "), TAG);
                }
                DevicePowerUtils.logVipcDebug(TAG, " delete URL_NOTIFICATION count=" + count);
                if (count > 0) {
                    // The notify uri carries the module path when the caller passed one
                    Uri.Builder builder = getNotificationTableModuleNotifyUriBuilder(uri);
                    Uri notifyUri = null;
                    if(builder != null) {
                        notifyUri = builder.appendQueryParameter("arg_trigger_action", "delete")
                                .appendQueryParameter(KEY_DB_VERSION, "3")
                                .build();
                        BusConfig.notifyChange(getContext(), notifyUri);
                        DevicePowerUtils.logVipcDebug(TAG, "delete notify newModulePathUri=" + notifyUri);
                    } else {
                        notifyUri = NotificationTable.getTableUri().
                                buildUpon().appendQueryParameter("arg_trigger_action", "delete")
                                .appendQueryParameter(KEY_DB_VERSION, "3")
                                .build();
                        BusConfig.notifyChange(getContext(), notifyUri);
                        DevicePowerUtils.logVipcDebug(TAG, "delete notify table uri=" + notifyUri);
                    }
                }
                break;

            case URL_NOTIFICATION_ID:
                where = concatSelections(where, "_id=" + uri.getLastPathSegment());
                try {
                    count = db.delete("notification", where, whereArgs);
                } catch (Exception e) {
                    LogHelper.logVipcError(e, DevicePowerUtils.newStringBuilder("delete SQLiteException "), TAG);
                }
                DevicePowerUtils.logVipcDebug(TAG, " delete URL_NOTIFICATION_ID count=" + count + ", finalSelection=" + where);
                if (count > 0) {
                    // The notify URI is the module path with the id appended, or
                    // notification/<id>, followed by arg_trigger_action=delete.
                    Uri.Builder moduleBuilder = getNotificationTableModuleNotifyUriBuilder(uri);
                    String action = uri.getQueryParameter("arg_livedata_action");
                    Uri.Builder builder;
                    if (moduleBuilder != null) {
                        builder = ContentUris.appendId(moduleBuilder, Long.parseLong(uri.getLastPathSegment()))
                                .appendQueryParameter("arg_trigger_action", "delete");
                    } else {
                        builder = NotificationTable.getTableUri().buildUpon().appendPath(uri.getLastPathSegment())
                                .appendQueryParameter("arg_trigger_action", "delete");
                        DevicePowerUtils.logVipcDebug(TAG, "update notify table uri with id");
                    }
                    // When a live-data action is given, schema is required. Without it the method
                    // returns the count at once, sending neither the change notification nor
                    // onNotificationNotify. With it, schema and cmd are copied onto the URI.
                    if (!TextUtils.isEmpty(action)) {
                        builder.appendQueryParameter("arg_livedata_action", action);
                        final String schema = uri.getQueryParameter("schema");
                        if (TextUtils.isEmpty(schema)) {
                            return count;
                        }
                        builder.appendQueryParameter("schema", schema);
                        builder.appendQueryParameter("cmd", uri.getQueryParameter("cmd"));
                    }
                    // dbver=3 always comes last on this URI.
                    Uri notifyUri = builder.appendQueryParameter(KEY_DB_VERSION, "3").build();
                    BusConfig.notifyChange(getContext(), notifyUri);
                    onNotificationNotify("delete", notifyUri);
                }
                break;
        }
        return count;
    }

    /**
     * Registers all seven patterns under the current authority. With an empty authority it returns
     * without adding anything, and every match then yields NO_MATCH.
     */
    public void initUriMatcher() {
        if (TextUtils.isEmpty(VipcDbConstants.sAuthority)) {
            return;
        }
        final UriMatcher matcher = s_urlMatcher;
        // In these patterns # matches one numeric segment, so register/12 maps to URL_REGISTER_ID
        // while register alone maps to URL_REGISTER.
        matcher.addURI(VipcDbConstants.sAuthority, "register",
                URL_REGISTER);
        matcher.addURI(VipcDbConstants.sAuthority, "register/#",
                URL_REGISTER_ID);
        matcher.addURI(VipcDbConstants.sAuthority,
                "notification", URL_NOTIFICATION);
        matcher.addURI(VipcDbConstants.sAuthority, "notification/#",
                URL_NOTIFICATION_ID);

        // Kept separate from notification/# because "count" is not numeric. Only query handles
        // this code; insert, update and delete fall through for it.
        matcher.addURI(VipcDbConstants.sAuthority, "notification/count",
                URL_NOTIFICATION_QUERY_COUNT);
        // fetchlive_data and send_vipc_event have no table. Only update handles them.
        matcher.addURI(VipcDbConstants.sAuthority,
                "fetchlive_data", URL_FETCG_LIVE_DATA);
        matcher.addURI(VipcDbConstants.sAuthority,
                "send_vipc_event", URL_VIPC_EVENT);
    }

    /**
     * Passes at once when BusConfig turns checking off. Otherwise the caller passes if its signing
     * signature string equals that of com.android.settings, or if its package name is in the
     * whitelist.
     */
    private boolean checkProviderPermission() {
        if(!BusConfig.isPermissionCheckOpen()) {
            return true;
        }
        // getCallingPackage can be empty. In that case the package is looked up from the Binder
        // calling uid, and the calling pid is used when that lookup is empty or the uid is 1000.
        String callingPackage = getCallingPackage();
        if (TextUtils.isEmpty(callingPackage)) {
            int uid = Binder.getCallingUid();
            callingPackage = PackageUtil.getPackagesForUid(getContext(), uid);
            if(TextUtils.isEmpty(callingPackage) || uid == 1000) {
                callingPackage = PackageUtil.getPackageNameForPid(getContext(), Binder.getCallingPid());
            }
        }
        // Both signatures come from SignatureUtil and are compared as strings with
        // TextUtils.equals.
        String systemSignature = SignatureUtil.getSignature(getContext(), "com.android.settings");
        String callingAppSignature = SignatureUtil.getSignature(getContext(), callingPackage);
        if(TextUtils.equals(systemSignature, callingAppSignature)) {
            DevicePowerUtils.logVipcDebug(TAG, "checkProviderPermission Signature " + systemSignature + " match!!!");
            return true;
        }
        // The whitelist is checked only after the signature comparison fails.
        if(isWhiteListApp(callingPackage)) {
            DevicePowerUtils.logVipcDebug(TAG, "checkProviderPermission whitelist contains " + callingPackage + "!!!");
            return true;
        }
        DevicePowerUtils.logVipcDebug(TAG, "checkProviderPermission false!!! " + "systemSignature="
                + systemSignature + ", callingAppSignature=" + callingAppSignature + ", callingPackageName=" + callingPackage);
        return false;
    }

    private boolean isWhiteListApp(String packageName) {
        // A null whitelist or an empty package name always rejects.
        if (mWhiteListApp == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Splits on any run of characters other than letters, digits, underscore and dot. Example:
        // "com.a.b, com.c;com.d" yields com.a.b, com.c and com.d, and each is compared by exact,
        // case-sensitive equality.
        for (String entry : mWhiteListApp.split("[^A-Za-z0-9_.]+")) {
            if (entry.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The host package name from BuildInfo serves as both the authority prefix and the log tag
     * prefix.
     */
    private String getAuthorityPrefix() {
        return BuildInfo.getPackageName(getContext());
    }

    /**
     * @see android.content.ContentProvider#call(String, String, Bundle)
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The Storage is looked up by arg before the permission check, but it is used only after
        // the check passes.
        Storage storage = BusConfig.getStorage(arg);
        if(!checkProviderPermission()) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "call permission denied");
            return null;
        }
        if (storage == null) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "call Storage==null " +
                    "method=" + method + ", arg=" + arg);
            // With no Storage for arg, the call goes to ContentProvider's default call, which
            // returns null.
            return super.call(method, arg, extras);
        }
        if (extras != null) {
            // Sets the provider's class loader, so Parcelable values in extras are unmarshalled
            // with this app's classes when the Storage reads them.
            extras.setClassLoader(VipcProvider.class.getClassLoader());
        }
        // The Storage receives only the method name and extras. arg is used solely to pick it.
        return storage.call(method, extras);
    }

    private void initWhiteList() {
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            // AssetManager.open throws when whitelist.properties is missing. The exception is
            // caught below and mWhiteListApp stays null.
            inputStream = getContext().getAssets().open("whitelist.properties");
            if(inputStream != null) {
                properties.load(inputStream);
                // Only the whitelistapp key is read. If the key is absent, getProperty returns
                // null and every package is rejected.
                mWhiteListApp = properties.getProperty("whitelistapp");
            }
            DevicePowerUtils.logVipcDebug(TAG, "initWhiteList mWhiteListApp=" + mWhiteListApp);
        } catch (Exception e) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "initWhiteList Exception " + e);
        } finally {
            // The finally block closes the stream whether loading succeeded or failed. A close
            // error is only logged.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    DevicePowerUtils.logVipcErrorMessage(TAG, "initWhiteList close Exception " + e);
                }
            }
        }
    }
}

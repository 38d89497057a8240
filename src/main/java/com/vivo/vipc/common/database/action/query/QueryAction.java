/*
 * Base for actions that read rows from a content provider and turn each cursor row into a table
 * entity. Subclasses supply the default limit, the projection for a given version code, the sort
 * order and the row parser. Callers may replace the limit, projection and sort order through the
 * chained setters before execution. executeOnCurrentThread checks the producer, acquires an
 * unstable provider client, queries, and collects entities into mExecuteResult. It reports
 * failures through the callback and closes the cursor and releases the client in its finally
 * block.
 */
package com.vivo.vipc.common.database.action.query;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.DeadObjectException;
import android.text.TextUtils;

import com.vivo.vipc.common.database.action.base.DatabaseAction;
import com.vivo.vipc.common.database.action.untils.ProjectionMap;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.entity.TableEntity;

import java.util.ArrayList;

import app.device.DevicePowerUtils;

/**
 * @Description Vipc数据库查询Action
 */
public abstract class QueryAction<QA extends QueryAction
        , AEBD extends DatabaseAction.EntityBuilderDelegate
        , TE extends TableEntity> extends DatabaseAction<QA, AEBD, ArrayList<TE>> {

    private static final String TAG = "QueryAction";

    /**
     * When null or empty, each of these three falls back to the matching subclass default at
     * execution time.
     */
    public String mSortOrder;
    public String mLimit;
    public ProjectionMap mProjectionMap;

    public QueryAction(Context context, Uri uri, int actionId, DatabaseActionCallBack databaseActionCallBack) {
        super(context, uri, actionId, databaseActionCallBack);
        // The list is created up front so executeOnCurrentThread returns a non-null list even when
        // the producer check fails or the query throws.
        mExecuteResult = new ArrayList<>();
    }

    /**
     * ---------------------------------------------
     * Inner API
     * ---------------------------------------------
     */
    @Override
    @SuppressLint("WrongConstant")
    public int getType() {
        // Placeholder type code; concrete query actions override it.
        return 0;
    }

    public abstract String getDefaultLimit();

    public abstract ProjectionMap getDefaultProjectMap(int versionCode);

    public abstract String getDefaultSortOrder();

    public abstract TE parseEntity(Cursor cursor);

    /**
     * Queries only need a where clause, not an entity to write. The method is final so no subclass
     * can enable it.
     */
    @Override
    final public AEBD createBuildEntity() {
        throw new UnsupportedOperationException("query action doesn't need entity");
    }

    @Override
    public ArrayList<TE> executeOnCurrentThread(int versionCode) {
        String printMessage;
        DevicePowerUtils.logVipcDebug(TAG, "executeOnCurrentThread:" + this);
        // If the check fails, no provider call is made and the current result list is returned as
        // is.
        if (!checkProducerAndNotify()) {
            printMessage = "executeOnCurrentThread: provider doesn't exist";
        } else {
            Cursor cursor = null;
            ContentProviderClient providerClient = null;
            try {
                // Null and empty are treated alike. Example: mLimit "" with a null default gives
                // no limit parameter at all.
                String limit = TextUtils.isEmpty(mLimit) ? getDefaultLimit() : mLimit;
                Uri queryUri = mUri;

                if (!TextUtils.isEmpty(limit)) {
                    // Example: limit "10" turns the query URI into mUri with ?query_limit=10
                    // appended. The client itself is acquired with the plain mUri.
                    queryUri = queryUri.buildUpon().appendQueryParameter("query_limit", limit)
                            .build();
                }
                DevicePowerUtils.logVipcDebug(TAG, "executeOnCurrentThread: queryUri=" + queryUri);
                // An unstable client means a crash in the provider process surfaces here as
                // DeadObjectException instead of affecting this process.
                // acquireUnstableContentProviderClient returns null when no provider matches, so
                // the next call then throws and lands in the generic Exception branch.
                providerClient = mContext.getContentResolver().acquireUnstableContentProviderClient(mUri);
                // Selection arguments are passed as null, so any values must already be embedded
                // in the where clause. A non-empty raw override clause takes precedence over the
                // built one.
                cursor = providerClient.query(queryUri, mProjectionMap == null
                                ? getDefaultProjectMap(versionCode).getColumnNames() : mProjectionMap.getColumnNames()
                        , TextUtils.isEmpty(mOverrideRawWhereClause) ? buildExactlyWhere() : mOverrideRawWhereClause
                        , null
                        , TextUtils.isEmpty(mSortOrder) ? getDefaultSortOrder() : mSortOrder);
                if (cursor != null) {
                    // moveToFirst returns false on an empty cursor, which leaves the result list
                    // unchanged.
                    if (cursor.moveToFirst()) {
                        do {
                            mExecuteResult.add(parseEntity(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            } catch (DeadObjectException deadObjectException) {
                // The provider process died mid-call. This is reported as producer unavailable
                // with code 1003 and the package name derived from mUri. The clause must come
                // before the generic Exception catch because DeadObjectException is a subclass of
                // it.
                DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: "
                        + "DeadObjectException=" + deadObjectException);
                if (mDatabaseActionCallBack != null) {
                    mDatabaseActionCallBack.onProducerUnavailable(
                            1003,
                            mActionId,
                            mTriggeredReason,
                            VipcDbConstants.getProducerPkgNameFromUri(mUri));
                }
            } catch (IllegalArgumentException illegalArgumentException) {
                // Treated the same as a dead provider, so callers see one producer-unavailable
                // signal for both cases.
                DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: "
                        + "illegalArgumentException=" + illegalArgumentException);
                if (mDatabaseActionCallBack != null) {
                    mDatabaseActionCallBack.onProducerUnavailable(
                            1003,
                            mActionId,
                            mTriggeredReason,
                            VipcDbConstants.getProducerPkgNameFromUri(mUri));
                }
            } catch (Exception exception) {
                // Any other exception is passed to onDatabaseError with a null error argument.
                DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: "
                        + "exception=" + exception);
                if (mDatabaseActionCallBack != null) {
                    mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, exception, null);
                }
            } catch (UnsatisfiedLinkError error) {
                // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own clause.
                // It is passed in the error slot with a null exception.
                DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: "
                        + "error=" + error);
                if (mDatabaseActionCallBack != null) {
                    mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, null, error);
                }
            } finally {
                // The cursor is closed before the client that produced it is released.
                if (cursor != null) {
                    cursor.close();
                }
                if (providerClient != null) {
                    try {
                        // A failure during release is only logged, so it cannot replace the result
                        // or trigger a callback.
                        providerClient.release();
                    } catch (Exception e) {
                        DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: closeUnstableContentProvider:" + e);
                    }
                }
            }
            // The logged result can be partial or empty if an exception stopped the row loop.
            printMessage = "executeOnCurrentThread: result=" + mExecuteResult;
        }
        DevicePowerUtils.logVipcDebug(TAG, printMessage);
        return mExecuteResult;
    }

    /**
     * The setters return this cast to QA so calls can chain. The unchecked cast holds only if each
     * subclass passes its own type as QA, as both query actions here do.
     */
    public QA setSortOrder(String sortOrder) {
        mSortOrder = sortOrder;
        return (QA) this;
    }

    public QA setLimit(String limit) {
        mLimit = limit;
        return (QA) this;
    }

    public QA setProjectionMap(ProjectionMap projectionMap) {
        mProjectionMap = projectionMap;
        return (QA) this;
    }

    @Override
    public String toString() {
        return "QueryAction{" +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}

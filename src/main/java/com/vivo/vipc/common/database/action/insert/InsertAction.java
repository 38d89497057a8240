/*
 * Inserts one row through a content provider and keeps the returned Uri as the action's result.
 * Subclasses supply the row through their entity builder delegates. The where-clause hooks are
 * blocked because an insert has no selection. Failures never propagate to the caller: a dead
 * provider process or a rejected Uri is reported to the callback as producer-unavailable, and
 * other exceptions or link errors are reported as database errors. The provider client is released
 * in the finally block on every path that acquired one.
 */
package com.vivo.vipc.common.database.action.insert;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.DeadObjectException;

import com.vivo.vipc.common.database.action.base.DatabaseAction;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.constants.VipcDbConstants;

import app.device.DevicePowerUtils;

/**
 * IA is the concrete subclass returned by fluent overrides such as overrideRawWhereClause, and Uri
 * is the result type of executeOnCurrentThread.
 */
public abstract class InsertAction<IA extends InsertAction, AEBD extends DatabaseAction.EntityBuilderDelegate> extends DatabaseAction<IA, AEBD, Uri> {

    private static final String TAG  = "InsertAction";

    public InsertAction(Context context, Uri uri, int actionId, DatabaseActionCallBack databaseActionCallBack) {
        super(context, uri, actionId, databaseActionCallBack);
    }

    /**
     * Final, so no subclass can re-enable a where clause, and every call throws.
     */
    @Override
    public final AEBD createBuildExactlyWhere() {
        throw new UnsupportedOperationException("insert action doesn't need where clause");
    }

    @Override
    public final IA overrideRawWhereClause(String rawWhereClause) {
        throw new UnsupportedOperationException("insert action doesn't need overrideRawWhereClause clause");
    }

    /**
     * mExecuteResult is assigned only when client.insert returns. When the provider check fails,
     * the values are empty or an exception is caught, the method returns whatever mExecuteResult
     * already held.
     */
    @Override
    public Uri executeOnCurrentThread(int timeout) {
        DevicePowerUtils.logVipcDebug(TAG, "executeOnCurrentThread:" + this);

        // 当前provider是否可用
        if (checkProducerAndNotify()) {
            ContentProviderClient client = null;
            try {
                ContentValues values = buildContentValues();
                // The early return still runs the finally block, but client is still null there,
                // so nothing is released.
                if (values == null || values.size() == 0) {
                    DevicePowerUtils.logVipcDebug(TAG, "executeOnCurrentThread: values is invalid");
                    return mExecuteResult;
                }

                // 不稳定provider
                client = mContext.getContentResolver().acquireUnstableContentProviderClient(mUri);
                mExecuteResult = client.insert(mUri, values);

            } catch (DeadObjectException exception) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: DeadObjectException=" + exception);
                if (null != mDatabaseActionCallBack) {
                    mDatabaseActionCallBack.onProducerUnavailable(1003, mActionId, mTriggeredReason, VipcDbConstants.getProducerPkgNameFromUri(mUri));
                }
            } catch (IllegalArgumentException illegalArgumentException) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: illegalArgumentException=" + illegalArgumentException);
                if (null != mDatabaseActionCallBack) {
                    mDatabaseActionCallBack.onProducerUnavailable(1003, mActionId, mTriggeredReason, VipcDbConstants.getProducerPkgNameFromUri(mUri));
                }
            } catch (Exception e) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: exception=" + e);
                if (null != mDatabaseActionCallBack) {
                    mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, e, null);
                }
            } catch (UnsatisfiedLinkError e) {
                DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: error=" + e);
                if (null != mDatabaseActionCallBack) {
                    mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, null, e);
                }
            } finally {
                if (client != null) {
                    // A failed release is only logged, so it cannot replace the result or an error
                    // that was already reported.
                    try {
                        client.release();
                    } catch (Exception e) {
                        DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: closeUnstableContentProvider:" + e);
                    }
                }
            }

            DevicePowerUtils.logVipcDebug(TAG, "executeOnCurrentThread: result=" + mExecuteResult);
        } else {
            DevicePowerUtils.logVipcDebug(TAG, "executeOnCurrentThread: provider doesn't exist");
        }

        return mExecuteResult;
    }

    /**
     * The base type code is 0; the subclasses override it with 1001 and 1002.
     */
    @SuppressLint("WrongConstant")
    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String toString() {
        return "InsertAction{" +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}

/*
 * Runs a content provider update for its subclasses and holds the number of changed rows in
 * mExecuteResult. executeOnCurrentThread() first checks the producer, then builds the values, then
 * calls update on an unstable provider client. The where clause is either the override raw clause
 * or buildExactlyWhere(). Failures do not propagate to the caller: they are logged and mapped to
 * callback events, and the client is released whenever one was acquired.
 */
package com.vivo.vipc.common.database.action.update;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.DeadObjectException;
import android.text.TextUtils;

import com.vivo.vipc.common.database.action.base.DatabaseAction;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.constants.VipcDbConstants;

import app.device.DevicePowerUtils;

/**
 * 更新具体为update接口的行为，出参为int类型，数据库中实际更新的记录数
 */
public abstract class UpdateAction<UA extends UpdateAction, AEBD extends DatabaseAction.EntityBuilderDelegate>
        extends DatabaseAction<UA, AEBD, Integer> {
    private static final String TAG = "UpdateAction";

    public UpdateAction(Context context, Uri providerUri, int actionId, DatabaseActionCallBack actionCallBack) {
        super(context, providerUri, actionId, actionCallBack);
        // Starts at 0, so an update that is skipped or fails before update returns reports 0 rows
        // on a first run.
        mExecuteResult = 0;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int getType() {
        // Subclasses override this with their own type codes.
        return 0;
    }

    @Override
    public Integer executeOnCurrentThread(int triggeredReason) {
        DevicePowerUtils.logVipcDebug(TAG, "executeOnCurrentThread:" + this);
        // When the producer check fails, no values are built and no client is acquired, and the
        // result stays as it was.
        if (!checkProducerAndNotify()) {
            DevicePowerUtils.logVipcDebug(TAG, "executeOnCurrentThread: provider doesn't exist");
            return mExecuteResult;
        }

        ContentProviderClient providerClient = null;
        try {
            final ContentValues values = buildContentValues();
            // A null or empty ContentValues skips the call because there is nothing to write. The
            // finally block still runs, with a null client.
            if (values == null || values.size() == 0) {
                DevicePowerUtils.logVipcDebug(TAG, "executeOnCurrentThread: values is invalid");
                return mExecuteResult;
            }
            // An unstable client is used so that the provider process dying surfaces as
            // DeadObjectException, handled below, instead of taking this process down with it.
            providerClient = mContext.getContentResolver()
                    .acquireUnstableContentProviderClient(mUri);
            // A non-empty mOverrideRawWhereClause replaces the built clause entirely. Selection
            // arguments are never passed, so any values must already be in the clause text.
            mExecuteResult = providerClient.update(mUri, values,
                    TextUtils.isEmpty(mOverrideRawWhereClause) ? buildExactlyWhere() : mOverrideRawWhereClause, null);
        } catch (DeadObjectException deadError) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: DeadObjectException=" + deadError);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onProducerUnavailable(1003, mActionId, mTriggeredReason,
                        VipcDbConstants.getProducerPkgNameFromUri(mUri));
            }
        } catch (IllegalArgumentException argsError) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: illegalArgumentException=" + argsError);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onProducerUnavailable(1003, mActionId, mTriggeredReason,
                        VipcDbConstants.getProducerPkgNameFromUri(mUri));
            }
        } catch (Exception error) {
            // Any other exception goes to onDatabaseError as its exception argument. The
            // UnsatisfiedLinkError branch passes the error as the second argument instead, with
            // null for the exception.
            DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: exception=" + error);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, error, null);
            }
        } catch (UnsatisfiedLinkError error) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: error=" + error);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, null, error);
            }
        } finally {
            if (providerClient != null) {
                // Releasing the client has its own guard, so a failure there is only logged and
                // the result is still returned.
                try {
                    providerClient.release();
                } catch (Exception e) {
                    DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: closeUnstableContentProvider:" + e);
                }
            }
        }
        return mExecuteResult;
    }

    @Override
    public String toString() {
        return "UpdateAction{" +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}

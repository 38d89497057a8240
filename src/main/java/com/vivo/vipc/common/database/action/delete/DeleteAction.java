/*
 * Deletes rows through a content provider at a given Uri and reports the outcome through a
 * DatabaseActionCallBack. Subclasses fix the where clause in their constructors.
 * executeOnCurrentThread runs the delete synchronously: it checks the producer, acquires an
 * unstable provider client, deletes with either an override clause or the built one, and then
 * releases the client. The deleted-row count lives in mExecuteResult, which starts at 0 and
 * changes only when the delete call returns, so a failed or skipped delete on a fresh action
 * yields 0.
 */
package com.vivo.vipc.common.database.action.delete;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.DeadObjectException;
import android.text.TextUtils;

import com.vivo.vipc.common.database.action.base.DatabaseAction;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.constants.VipcDbConstants;

import app.device.DevicePowerUtils;

/**
 * 删除数据的Action封装
 */
public abstract class DeleteAction<DA extends DeleteAction, AEBD extends DatabaseAction.EntityBuilderDelegate>
        extends DatabaseAction<DA, AEBD, Integer> {
    private static final String TAG = "DeleteAction";

    /**
     * Action的构造函数
     *
     * @param context 上下文
     * @param uri     目标Uri
     */
    public DeleteAction(Context context, Uri uri, int actionId, DatabaseActionCallBack callBack) {
        super(context, uri, actionId, callBack);
        // Starts at 0 so that a skipped or failed delete reports zero rows rather than null.
        mExecuteResult = Integer.valueOf(0);
    }

    @Override
    public final AEBD createBuildEntity() {
        // A delete carries no row values, only a where clause, so a request for an entity builder
        // is rejected outright.
        throw new UnsupportedOperationException("delete action doesn't need entity");
    }

    @Override
    public Integer executeOnCurrentThread(int triggeredReason) {
        DevicePowerUtils.logVipcDebug(TAG, "executeOnCurrentThread:" + this);
        // When the producer check fails, no client is acquired and the current result is returned,
        // which is 0 for a new action.
        if (!checkProducerAndNotify()) {
            DevicePowerUtils.logVipcDebug(TAG, "executeOnCurrentThread: provider doesn't exist");
            return mExecuteResult;
        }
        ContentProviderClient contentProviderClient = null;
        try {
            // With an unstable client, a crashed provider process surfaces as DeadObjectException
            // here. If null comes back, the delete below throws NullPointerException, which lands
            // in the generic Exception branch.
            contentProviderClient = mContext.getContentResolver().acquireUnstableContentProviderClient(mUri);
            // A non-empty mOverrideRawWhereClause wins over the built clause. For example, an
            // override of "_id=5" is sent verbatim and buildExactlyWhere is never called. No
            // selection arguments are passed, so the clause must be fully literal.
            mExecuteResult = contentProviderClient.delete(mUri,
                    TextUtils.isEmpty(mOverrideRawWhereClause) ? buildExactlyWhere() : mOverrideRawWhereClause, null);
        } catch (DeadObjectException doe) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: DeadObjectException=" + doe);
            // A dead provider and a rejected Uri are both reported as producer unavailability,
            // with code 1003 and the producer package parsed from the Uri.
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onProducerUnavailable(1003, mActionId,
                        mTriggeredReason, VipcDbConstants.getProducerPkgNameFromUri(mUri));
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: illegalArgumentException=" + illegalArgumentException);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onProducerUnavailable(1003, mActionId,
                        mTriggeredReason, VipcDbConstants.getProducerPkgNameFromUri(mUri));
            }
        } catch (Exception exception) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: exception=" + exception);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, exception, null);
            }
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: error=" + unsatisfiedLinkError);
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onDatabaseError(mActionId, mTriggeredReason, null, unsatisfiedLinkError);
            }
        } finally {
            // Runs in finally so the client is freed on success and on failure alike. A failed
            // release is only logged, so it cannot replace the result.
            if (contentProviderClient != null) {
                try {
                    contentProviderClient.release();
                } catch (Exception e) {
                    DevicePowerUtils.logVipcErrorMessage(TAG, "executeOnCurrentThread: closeUnstableContentProvider:" + e);
                }
            }
        }
        DevicePowerUtils.logVipcDebug(TAG, "executeOnCurrentThread: result=" + mExecuteResult);
        return mExecuteResult;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int getType() {
        // Returns 0 here; each subclass below overrides it with its own code.
        return 0;
    }

    @Override
    public String toString() {
        return "DeleteAction{" +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}

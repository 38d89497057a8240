/*
 * Base for one database operation on a content URI. It holds the context, URI, trigger reason and
 * callback, plus two lazily created builder delegates: one produces the row's ContentValues and
 * the other an exact WHERE clause. Subclasses supply those builders, the action type and
 * executeOnCurrentThread. after() joins the action to an ActionProcessor chain and copies the
 * chain's ID into mActionId, which checkProducerAndNotify reports when the provider is missing.
 */
package com.vivo.vipc.common.database.action.base;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.IntDef;

import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.constants.VipcDbConstants;
import com.vivo.vipc.common.database.entity.TableEntity;
import com.vivo.vipc.common.database.processor.ActionProcessor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.device.DevicePowerUtils;

/*
 * DESC数据库操作结构。
 * 1.支持用户修改表行数据。
 * 2.支持用户覆盖SQL语句where子句。
 * 3.支持用户覆盖uri。
 * 4.支持链式调用。
 * 5.支持用户指定回调。
 */
public abstract class DatabaseAction<DA extends DatabaseAction, DAEBD extends DatabaseAction.EntityBuilderDelegate,
        Result> {

    private static final String TAG = "DatabaseAction";

    public static final int ACTION_TYPE_UNKNOWN = 0;

    /**
     * The thousands digit groups the operation (1 insert, 2 update, 3 query, 4 delete), and the
     * last digit the target (1 register, 2 notification).
     */
    public static final int ACTION_TYPE_INSERT_REGISTER = 1001;
    public static final int ACTION_TYPE_UPDATE_REGISTER = 2001;
    public static final int ACTION_TYPE_QUERY_REGISTER = 3001;
    public static final int ACTION_TYPE_DELETE_REGISTER = 4001;

    public static final int ACTION_TYPE_INSERT_NOTIFICATION = 1002;
    public static final int ACTION_TYPE_UPDATE_NOTIFICATION = 2002;
    public static final int ACTION_TYPE_QUERY_NOTIFICATION = 3002;
    public static final int ACTION_TYPE_DELETE_NOTIFICATION = 4002;

    /**
     * Source retention only, so the annotation serves lint checks and is gone at runtime.
     */
    @IntDef({
            ACTION_TYPE_UNKNOWN,
            ACTION_TYPE_INSERT_REGISTER,
            ACTION_TYPE_UPDATE_REGISTER,
            ACTION_TYPE_QUERY_REGISTER,
            ACTION_TYPE_DELETE_REGISTER,
            ACTION_TYPE_INSERT_NOTIFICATION,
            ACTION_TYPE_UPDATE_NOTIFICATION,
            ACTION_TYPE_QUERY_NOTIFICATION,
            ACTION_TYPE_DELETE_NOTIFICATION
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DatabaseActionType {
    }

    public Context mContext;
    public Uri mUri;
    /**
     * Set by after(); it stays 0 if after() is never called and becomes -1 after recycle.
     */
    public int mActionId;
    /**
     * Passed unchanged to the callback when the provider is missing.
     */
    public int mTriggeredReason;
    public String mOverrideRawWhereClause;
    public DAEBD mTableEntityBuilder;
    public Result mExecuteResult;
    public DAEBD mExactlyWhereBuilder;
    public DatabaseActionCallBack mDatabaseActionCallBack;

    public DatabaseAction(Context context, Uri uri, int triggeredReason,
                          DatabaseActionCallBack databaseActionCallBack) {
        mContext = context;
        mUri = uri;
        mTriggeredReason = triggeredReason;
        mDatabaseActionCallBack = databaseActionCallBack;
    }

    /**
     * 重定义数据库URI。
     */
    public DA overrideUri(Uri uri) {
        mUri = uri;
        // Unchecked cast: it is correct only when a subclass passes its own type as DA.
        return (DA) this;
    }


    /**
     * 用户自定义SQL where子句。
     */
    public DA overrideRawWhereClause(String rawWhereClause) {
        mOverrideRawWhereClause = rawWhereClause;
        return (DA) this;
    }

    /**
     * 提供父链式调用功能。
     */
    public ActionProcessor after(ActionProcessor parentActionProcessor) {
        DevicePowerUtils.logVipcDebug(TAG, "after: parentActionProcessor=" + parentActionProcessor);
        // With null, a new wrapper holding only this action is started; otherwise this action is
        // added to the given processor. Either way the action takes the chain's ID, so actions
        // joined to one chain report the same ID.
        if (parentActionProcessor == null) {
            parentActionProcessor = ActionProcessorWrapper.from(this);
        } else {
            parentActionProcessor = parentActionProcessor.addAction(this);
        }
        mActionId = parentActionProcessor.getActionId();
        DevicePowerUtils.logVipcDebug(TAG, "after: done processor=" + parentActionProcessor);
        return parentActionProcessor;
    }

    /**
     * 提供对应每种DatabaseAction不同的subBuilder。
     */
    public abstract DAEBD createBuildEntity();

    /**
     * 开始修改TableEntity Builder。
     *
     * @return DAEBD
     */
    public DAEBD beginBuildEntity() {
        // The builder is created once and reused, and internal mode is reset to false on every
        // call, so a builder opened here fails any call that runs checkInternalModifying.
        if (mTableEntityBuilder == null) {
            mTableEntityBuilder = createBuildEntity();
        }
        mTableEntityBuilder.setInternalModifying(false);
        return mTableEntityBuilder;
    }

    /**
     * sdk内部使用，绕过一些用户权限问题。
     */
    public final DAEBD beginInternalBuildEntity() {
        // Calls beginBuildEntity first because it clears the flag; raising the flag afterwards is
        // what leaves the builder in internal mode.
        DAEBD entityBuilderDelegate = beginBuildEntity();
        entityBuilderDelegate.setInternalModifying(true);
        return entityBuilderDelegate;
    }

    /**
     * 提供对应每种DatabaseAction不同的subBuilder。
     */
    public abstract DAEBD createBuildExactlyWhere();

    /**
     * 开始Exactly where Builder。
     *
     * @return DAEBD
     */
    public DAEBD beginBuildExactlyWhere() {
        // Unlike the entity builder, the where builder is always opened in internal mode.
        if (mExactlyWhereBuilder == null) {
            mExactlyWhereBuilder = createBuildExactlyWhere();
        }
        mExactlyWhereBuilder.setInternalModifying(true);
        return mExactlyWhereBuilder;
    }

    public ContentValues buildContentValues() {
        // Null until beginBuildEntity or beginInternalBuildEntity has been called.
        return mTableEntityBuilder != null ? mTableEntityBuilder.buildContentValues() : null;
    }

    public String buildExactlyWhere() {
        return mExactlyWhereBuilder != null ? mExactlyWhereBuilder.buildExactlyWhere() : null;
    }

    public abstract Result executeOnCurrentThread(int maxRetryTimes);

    public boolean checkProducerAndNotify() {
        // On a missing provider, a non-null callback gets the fixed code 1003, this action's ID,
        // the trigger reason and the producer package taken from the URI, and the method returns
        // false.
        if (!VipcDbConstants.checkProducerExist(mContext, mUri)) {
            DevicePowerUtils.logVipcDebug(TAG, "checkProducerAndNotify: provider doesn't exist");
            if (mDatabaseActionCallBack != null) {
                mDatabaseActionCallBack.onProducerUnavailable(
                        1003,
                        mActionId,
                        mTriggeredReason,
                        VipcDbConstants.getProducerPkgNameFromUri(mUri));
            }
            return false;
        }
        return true;
    }

    public abstract
    @DatabaseActionType
    int getType();

    /**
     * 回收。
     */
    public void recycle() {
        DevicePowerUtils.logVipcDebug(TAG, "dispose:" + this);
        // Each builder is recycled before its reference is dropped, which also clears that
        // delegate's owner and builder; afterwards toString shows a null URI and mActionId=-1.
        if (mContext != null) {
            mContext = null;
        }
        if (mUri != null) {
            mUri = null;
        }
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack = null;
        }
        mActionId = -1;
        if (mTableEntityBuilder != null) {
            mTableEntityBuilder.recycle();
            mTableEntityBuilder = null;
        }
        if (mExactlyWhereBuilder != null) {
            mExactlyWhereBuilder.recycle();
            mExactlyWhereBuilder = null;
        }
        if (mOverrideRawWhereClause != null) {
            mOverrideRawWhereClause = null;
        }
        if (mExecuteResult != null) {
            mExecuteResult = null;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("DatabaseAction").append('{');
        sb.append(", mUri=").append(mUri);
        sb.append(", mActionId=").append(mActionId);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Wraps a TableEntity.Builder for one owning action and passes the owner's context into each
     * build call. The internal-modifying flag decides whether checkInternalModifying throws.
     * mBuilder is public and never assigned here, so it must be set before any build method runs.
     */
    public static class EntityBuilderDelegate<DO extends DatabaseAction, TB extends TableEntity.Builder> {
        private DO mOwner;
        public Context mContext;
        public TB mBuilder;
        public boolean isInternalModifying = false;

        public EntityBuilderDelegate(DO databaseAction) {
            // Reads the action's context now, so the action must not be recycled before its
            // delegate is created.
            mContext = databaseAction.mContext;
            mOwner = databaseAction;
        }

        /**
         * BuilderDelegate是否支持sdk内部修改。
         */
        public boolean isInternalModifying() {
            return isInternalModifying;
        }

        public void setInternalModifying(boolean isInternalModifying) {
            this.isInternalModifying = isInternalModifying;
        }

        /**
         * Passes only while the delegate is in internal mode, meaning it was opened through
         * beginInternalBuildEntity or beginBuildExactlyWhere and not yet ended.
         */
        public void checkInternalModifying() {
            if (!isInternalModifying()) {
                throw new UnsupportedOperationException("this action is disallowed, because upper "
                        + "layer should not modify any filed occupied by SDK, try other fields are not"
                        + " occupied by SDK");
            }
        }

        /**
         * Leaves internal mode and returns the owning action so chaining can continue;
         * endBuildExactlyWhere below does the same.
         */
        public DO endBuildEntity() {
            isInternalModifying = false;
            return mOwner;
        }

        public DO endBuildExactlyWhere() {
            isInternalModifying = false;
            return mOwner;
        }

        /**
         * After this call the build and encryption methods throw NullPointerException, because
         * mBuilder is null.
         */
        public void recycle() {
            if (mOwner != null) {
                mOwner = null;
            }
            if (mBuilder != null) {
                mBuilder = null;
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("EntityBuilderDelegate").append('{');
            sb.append(", mBuilder=").append(mBuilder);
            sb.append('}');
            return sb.toString();
        }

        /**
         * Passes the context captured at construction to the builder.
         */
        public ContentValues buildContentValues() {
            return mBuilder.buildContentValues(mContext);
        }

        public String buildExactlyWhere() {
            return mBuilder.buildExactlyWhere(mContext);
        }

        public boolean isEncryptNeeded(String columnName) {
            return mBuilder.isEncryptNeeded(columnName);
        }
    }
}

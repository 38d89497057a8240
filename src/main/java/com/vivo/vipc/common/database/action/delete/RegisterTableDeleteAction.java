/*
 * Unregisters a module by deleting its rows from the register table, then reports through
 * onUnregisterModuleDone. The package name comes from the action's context, not from the caller.
 * Together with the type and module path, it forms the where clause built at construction. after
 * adds the type and package to the Uri as query parameters, and executeOnCurrentThread runs the
 * base delete before the completion callback.
 */
package com.vivo.vipc.common.database.action.delete;

import android.content.Context;
import android.net.Uri;

import com.vivo.vipc.common.database.action.untils.RegisterEntityBuilderDelegate;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.utils.BuildInfo;

/**
 * 去注册
 */
public final class RegisterTableDeleteAction extends DeleteAction<RegisterTableDeleteAction, RegisterEntityBuilderDelegate<RegisterTableDeleteAction>> {
    private static final String TAG = "RegisterTableDeleteAction";
    private final int mType;
    private final String mPkgName;
    private final String mModulePath;

    public RegisterTableDeleteAction(Context context, Uri uri, int actionId, DatabaseActionCallBack callBack, int type, String modulePath, boolean isModulePathFuzzyMode) {
        super(context, uri, actionId, callBack);
        mType = type;
        // The package name is derived from the context rather than taken as an argument, and it is
        // used both in the where clause and in the Uri.
        mPkgName = BuildInfo.getPackageName(mContext);
        mModulePath = modulePath;
        beginBuildExactlyWhere()
                .setType(type)
                .setPkgName(mPkgName)
                .setModulePath(mModulePath)
                .setIsModulePathFuzzyMode(isModulePathFuzzyMode)
                .endBuildExactlyWhere();
    }

    public static RegisterTableDeleteAction create(Context context, Uri uri, int actionId, DatabaseActionCallBack callBack, int type, String modulePath, boolean isModulePathFuzzyMode) {
        return new RegisterTableDeleteAction(context, uri, actionId, callBack, type, modulePath, isModulePathFuzzyMode);
    }

    @Override
    public ActionProcessor after(ActionProcessor actionProcessor) {
        // Adds the type as a decimal string plus the package name; type 2 and package p give
        // ?arg_source_type=2&arg_pkg_name=p. The module path is not added here, unlike the
        // notification delete.
        mUri = mUri.buildUpon()
                .appendQueryParameter("arg_source_type", String.valueOf(mType))
                .appendQueryParameter("arg_pkg_name", mPkgName)
                .build();
        return super.after(actionProcessor);
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableDeleteAction> beginBuildExactlyWhere() {
        // Narrows the base delegate type so that the constructor's chain can call setType and
        // setPkgName.
        return (RegisterEntityBuilderDelegate<RegisterTableDeleteAction>) super.beginBuildExactlyWhere();
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableDeleteAction> createBuildExactlyWhere() {
        return new RegisterEntityBuilderDelegate<RegisterTableDeleteAction>(this);
    }

    @Override
    public Integer executeOnCurrentThread(int triggeredReason) {
        // The base result is discarded, because mExecuteResult carries the same count.
        super.executeOnCurrentThread(triggeredReason);
        if (mDatabaseActionCallBack != null) {
            // Called whatever the outcome, reporting 0 rows for a fresh action when the delete
            // failed or was skipped.
            mDatabaseActionCallBack.onUnregisterModuleDone(mActionId, mTriggeredReason, mType, mPkgName, mModulePath, mExecuteResult);
        }
        return mExecuteResult;
    }

    @Override
    public int getType() {
        return 4001;
    }

    @Override
    public String toString() {
        return "RegisterTableDeleteAction{" +
                "mType=" + mType +
                ", mPkgName='" + mPkgName + '\'' +
                ", mModulePath='" + mModulePath + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}

/*
 * Builds an update of a module registration row. The constructor reads the package name from
 * BuildInfo and hands type, package name and module path to the where builder; the fields to
 * change are left to the caller through beginBuildEntity(). after() adds the type and package name
 * to mUri as query parameters. executeOnCurrentThread() runs the base update and then reports
 * through onUpdateModuleDone.
 */
package com.vivo.vipc.common.database.action.update;

import android.content.Context;
import android.net.Uri;

import com.vivo.vipc.common.database.action.untils.RegisterEntityBuilderDelegate;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.utils.BuildInfo;

/**
 * 更新模块注册表记录动作
 */
public final class RegisterTableUpdateAction extends UpdateAction<RegisterTableUpdateAction,
        RegisterEntityBuilderDelegate<RegisterTableUpdateAction>> {
    private static final String TAG = "RegisterTableUpdateAction";

    /**
     * mType is used both as a where key and, in after(), as the arg_source_type query parameter.
     */
    private final int mType;

    private final String mPkgName;

    private final String mModulePath;

    public RegisterTableUpdateAction(Context context, Uri providerUri, int actionId,
            DatabaseActionCallBack actionCallBack,
            int type,
            String modulePath) {
        super(context, providerUri, actionId, actionCallBack);
        mType = type;
        // The package name is not a constructor parameter but comes from BuildInfo for mContext,
        // so the where clause and the query parameters both use that value.
        mPkgName = BuildInfo.getPackageName(mContext);
        mModulePath = modulePath;
        // Unlike the notification update, no field is preset on the entity here. The base update
        // is skipped when buildContentValues() yields nothing.
        beginBuildExactlyWhere()
                .setType(type)
                .setPkgName(mPkgName)
                .setModulePath(modulePath)
                .endBuildExactlyWhere();
    }

    /**
     * 创建一个更新模块注册信息的行为接口
     */
    public static RegisterTableUpdateAction create(Context context, Uri providerUri, int actionId,
            DatabaseActionCallBack actionCallBack, int type,
            String modulePath) {
        return new RegisterTableUpdateAction(context, providerUri, actionId, actionCallBack, type, modulePath);
    }

    @Override
    public ActionProcessor after(ActionProcessor to) {
        // Sends the type as its decimal string, so type 3 becomes arg_source_type=3, together with
        // the package name, before the base class's after() continues.
        mUri = mUri.buildUpon()
                .appendQueryParameter("arg_source_type", String.valueOf(mType))
                .appendQueryParameter("arg_pkg_name", mPkgName)
                .build();
        return super.after(to);
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableUpdateAction> createBuildEntity() {
        return new RegisterEntityBuilderDelegate<>(this);
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableUpdateAction> beginBuildEntity() {
        return (RegisterEntityBuilderDelegate<RegisterTableUpdateAction>) super.beginBuildEntity();
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableUpdateAction> createBuildExactlyWhere() {
        return new RegisterEntityBuilderDelegate<>(this);
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableUpdateAction> beginBuildExactlyWhere() {
        return (RegisterEntityBuilderDelegate<RegisterTableUpdateAction>) super.beginBuildExactlyWhere();
    }

    @Override
    public Integer executeOnCurrentThread(int triggeredReason) {
        // The module callback fires after the base run whatever its outcome, so a skipped or
        // failed update reports the current mExecuteResult, 0 on a first run.
        super.executeOnCurrentThread(triggeredReason);
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack.onUpdateModuleDone(mActionId, mTriggeredReason, mType, mPkgName, mModulePath,
                    mExecuteResult);
        }
        return mExecuteResult;
    }

    @Override
    public int getType() {
        return 2001;
    }

    @Override
    public String toString() {
        return "RegisterTableUpdateAction{" +
                "mType=" + mType +
                ", mPkgName='" + mPkgName + '\'' +
                ", mModulePath='" + mModulePath + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}

/*
 * Registers a module of the calling app through an insert. The package name, version code and
 * version name are read from the context through BuildInfo, not taken from the caller, and the
 * constructor writes them with the caller's type, module path, layout path, wake-up flag and
 * encryption type into the register entity. after() adds the source type and package name to the
 * Uri. executeOnCurrentThread runs the base insert and then reports the result through
 * onRegisterModuleDone.
 */
package com.vivo.vipc.common.database.action.insert;

import android.content.Context;
import android.net.Uri;

import com.vivo.vipc.common.database.action.untils.RegisterEntityBuilderDelegate;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.processor.ActionProcessor;
import com.vivo.vipc.common.utils.BuildInfo;

public final class RegisterTableInsertAction extends InsertAction<RegisterTableInsertAction, RegisterEntityBuilderDelegate<RegisterTableInsertAction>> {
    private static final String TAG = "RegisterTableInsertAction";

    private final int mType;
    private final String mPkgName;
    private final String mModulePath;

    /**
     * description: 加密类型
     */
    private final int mEncryptType;

    public RegisterTableInsertAction(Context context, Uri uri, int actionId,
                                      DatabaseActionCallBack databaseActionCallBack,
                                      int type, String modulePath,
                                      String nuwaLayoutPath, int wakeUpFlag, int encryptType) {
        super(context, uri, actionId, databaseActionCallBack);
        mType = type;
        // Taken from the context, so a module is always registered under the running app's own
        // package name.
        mPkgName = BuildInfo.getPackageName(mContext);
        mModulePath = modulePath;
        mEncryptType = encryptType;
        // The SDK version written into the row is a fixed string in this class, not read at
        // runtime.
        beginInternalBuildEntity()
                .setType(type)
                .setPkgName(mPkgName)
                .setVersionCode(BuildInfo.getPackageVersionCode(mContext))
                .setVersionName(BuildInfo.getPackageVersionName(mContext))
                .setModulePath(modulePath)
                .setWakeUpFlag(1)
                .setNuwaLayoutPath(nuwaLayoutPath)
                .setWakeUpFlag(wakeUpFlag)
                .setSdkVersion("3.0.3.0")
                .setReservedInt2(encryptType)
                .endBuildEntity();
    }

    /**
     * The type is appended as a decimal string. For example, type 2 with package a.b gives
     * ?arg_source_type=2&arg_pkg_name=a.b. This must run before executeOnCurrentThread for the
     * provider to receive these parameters.
     */
    @Override
    public ActionProcessor after(ActionProcessor next) {
        mUri = mUri.buildUpon()
                .appendQueryParameter("arg_source_type", String.valueOf(mType))
                .appendQueryParameter("arg_pkg_name", mPkgName)
                .build();
        return super.after(next);
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableInsertAction> beginBuildEntity() {
        return (RegisterEntityBuilderDelegate<RegisterTableInsertAction>) super.beginBuildEntity();
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableInsertAction> createBuildEntity() {
        return new RegisterEntityBuilderDelegate<>(this);
    }

    public static RegisterTableInsertAction create(Context context, Uri uri, int actionId,
                                                   DatabaseActionCallBack databaseActionCallBack,
                                                   int type, String modulePath,
                                                   String nuwaLayoutPath, int wakeUpFlag, int encryptType) {
        return new RegisterTableInsertAction(context, uri, actionId, databaseActionCallBack, type, modulePath,
                nuwaLayoutPath, wakeUpFlag, encryptType);
    }

    /**
     * As with notification inserts, the done callback fires on success, skip or failure. It then
     * carries the type and package alongside whatever mExecuteResult holds.
     */
    @Override
    public Uri executeOnCurrentThread(int timeout) {
        super.executeOnCurrentThread(timeout);

        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack.onRegisterModuleDone(mActionId, mTriggeredReason, mType, mPkgName, mModulePath, mExecuteResult);
        }

        return mExecuteResult;
    }

    /**
     * 1001 marks register inserts, distinct from notification inserts (1002).
     */
    @Override
    public int getType() {
        return 1001;
    }

    @Override
    public String toString() {
        return "RegisterTableInsertAction{" +
                "mType=" + mType +
                "mEncryptType="+mEncryptType+
                ", mPkgName='" + mPkgName + '\'' +
                ", mModulePath='" + mModulePath + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}

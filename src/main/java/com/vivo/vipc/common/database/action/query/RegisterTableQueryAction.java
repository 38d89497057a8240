/*
 * Queries registration rows by type, package name and module path and hands the parsed entities to
 * the callback's onGetModulesDone. The constructor records the filters in the where-clause
 * builder, and the inherited executeOnCurrentThread runs the provider query. This class supplies
 * one projection for every version, no default limit and no default sort order. Without a
 * setSortOrder call, rows come back in whatever order the provider returns.
 */
package com.vivo.vipc.common.database.action.query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.vipc.common.database.action.untils.ProjectionMap;
import com.vivo.vipc.common.database.action.untils.RegisterEntityBuilderDelegate;
import com.vivo.vipc.common.database.api.DatabaseActionCallBack;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.common.database.tables.RegisterTable;

import java.util.ArrayList;

/**
 * @Description 获取注册关系数据的数据库查询Action
 */
public final class RegisterTableQueryAction extends QueryAction<RegisterTableQueryAction
        , RegisterEntityBuilderDelegate<RegisterTableQueryAction>
        , RegisterTableEntity> {
    private static final String TAG = "RegisterTableQueryAction";

    /**
     * These fields are kept only to be echoed back in the completion callback.
     */
    private final int mType;
    private final String mPkgName;
    private final String mModulePath;

    public RegisterTableQueryAction(Context context, Uri uri, int actionId,
                                    DatabaseActionCallBack databaseActionCallBack,
                                    int type, String pkgName, String modulePath
            , boolean isModulePathFuzzyMode) {
        super(context, uri, actionId, databaseActionCallBack);
        mType = type;
        mPkgName = pkgName;
        mModulePath = modulePath;
        // The filters are recorded before execution, so the built where clause is fixed once
        // construction finishes.
        beginBuildExactlyWhere()
                .setType(type)
                .setPkgName(pkgName)
                .setModulePath(modulePath)
                .setIsModulePathFuzzyMode(isModulePathFuzzyMode)
                .endBuildExactlyWhere();
    }

    /**
     * Static factory that forwards its arguments unchanged to the constructor.
     */
    public static RegisterTableQueryAction create(Context context, Uri uri, int actionId,
                                                  DatabaseActionCallBack callBack, int type,
                                                  String pkgName, String modulePath, boolean isModulePathFuzzyMode) {
        return new RegisterTableQueryAction(context, uri, actionId, callBack, type, pkgName, modulePath, isModulePathFuzzyMode);
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableQueryAction> createBuildExactlyWhere() {
        return new RegisterEntityBuilderDelegate<>(this);
    }

    @Override
    public RegisterEntityBuilderDelegate<RegisterTableQueryAction> beginBuildExactlyWhere() {
        return (RegisterEntityBuilderDelegate<RegisterTableQueryAction>) super.beginBuildExactlyWhere();
    }

    @Override
    public int getType() {
        // Type code for this action, distinct from the notification query's 3002.
        return 3001;
    }

    @Override
    public String getDefaultLimit() {
        // With null here, no query_limit parameter is added unless setLimit supplies one.
        return null;
    }

    @Override
    public ProjectionMap getDefaultProjectMap(int versionCode) {
        // versionCode is ignored, so every version gets the same full projection.
        return RegisterTable.FULL_PROJECTION;
    }

    @Override
    public String getDefaultSortOrder() {
        // With null here and no setSortOrder call, the query carries no sort order.
        return null;
    }

    @Override
    public RegisterTableEntity parseEntity(Cursor cursor) {
        return new RegisterTableEntity(mContext, cursor);
    }

    @Override
    public ArrayList<RegisterTableEntity> executeOnCurrentThread(int versionCode) {
        // The base call fills mExecuteResult. The callback below still runs after an error path,
        // with a possibly empty list.
        super.executeOnCurrentThread(versionCode);
        if (mDatabaseActionCallBack != null) {
            mDatabaseActionCallBack.onGetModulesDone(mActionId,
                    mTriggeredReason,
                    mType,
                    mPkgName,
                    mModulePath,
                    mExecuteResult);
        }
        return mExecuteResult;
    }

    @Override
    public String toString() {
        // This string appears in the base class's debug log at the start of execution.
        return "RegisterTableQueryAction{" +
                "mType=" + mType +
                ", mPkgName='" + mPkgName + '\'' +
                ", mModulePath='" + mModulePath + '\'' +
                ", mUri=" + mUri +
                ", mActionId=" + mActionId +
                '}';
    }
}

/*
 * Chainable setters that write each value into a RegisterTableEntity builder created with the
 * delegate and return the delegate. Unlike the notification delegate, none of these setters runs
 * an internal-modification check, so the module path can be set like any other column. The
 * fuzzy-mode flag stays on the delegate, outside the builder.
 */
package com.vivo.vipc.common.database.action.untils;

import com.vivo.vipc.common.database.action.base.DatabaseAction;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;

/**
 * Fills a register (module) row, or the exact where clause of one, for an action.
 */
public class RegisterEntityBuilderDelegate<DO extends DatabaseAction>
        extends DatabaseAction.EntityBuilderDelegate<DO, RegisterTableEntity.Builder> {
    /**
     * False until setIsModulePathFuzzyMode is called. Callers read it directly because it is
     * public.
     */
    public boolean isModulePathFuzzyMode;

    public RegisterEntityBuilderDelegate(DO action) {
        super(action);
        // Created after super(action) and before any setter, all of which write through it.
        mBuilder = RegisterTableEntity.staticNewBuilder();
    }

    public RegisterEntityBuilderDelegate<DO> setType(int type) {
        mBuilder.setType(type);
        return this;
    }

    public RegisterEntityBuilderDelegate<DO> setPkgName(String pkgName) {
        mBuilder.setPkgName(pkgName);
        return this;
    }

    public RegisterEntityBuilderDelegate<DO> setVersionCode(long versionCode) {
        mBuilder.setVersionCode(versionCode);
        return this;
    }

    public RegisterEntityBuilderDelegate<DO> setVersionName(String versionName) {
        mBuilder.setVersionName(versionName);
        return this;
    }

    public RegisterEntityBuilderDelegate<DO> setModulePath(String modulePath) {
        mBuilder.setModulePath(modulePath);
        return this;
    }

    public RegisterEntityBuilderDelegate<DO> setNuwaLayoutPath(String nuwaLayoutPath) {
        mBuilder.setNuwaLayoutPath(nuwaLayoutPath);
        return this;
    }

    public RegisterEntityBuilderDelegate<DO> setWakeUpFlag(int wakeUpFlag) {
        mBuilder.setWakeUpFlag(wakeUpFlag);
        return this;
    }

    public RegisterEntityBuilderDelegate<DO> setSdkVersion(String sdkVersion) {
        mBuilder.setSdkVersion(sdkVersion);
        return this;
    }

    /**
     * This is the only reserved column with a setter here, and it takes a long.
     */
    public RegisterEntityBuilderDelegate<DO> setReservedInt2(long value) {
        mBuilder.setReservedInt2(value);
        return this;
    }

    /**
     * Kept with the action; the where clause carries no arguments, so the module path is matched
     * exactly.
     */
    public RegisterEntityBuilderDelegate<DO> setIsModulePathFuzzyMode(boolean fuzzy) {
        isModulePathFuzzyMode = fuzzy;
        return this;
    }
}

/*
 * Resolves the host app's package name, version code and version name from a Context, logging each
 * result through DevicePowerUtils. getPackageName checks a static override first, then the
 * context, and falls back to an empty string, so it never returns null. The version lookups
 * instead return -1 or null when the package manager throws NameNotFoundException.
 */
package com.vivo.vipc.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.device.DevicePowerUtils;

/**
 * 获取包名相关方法统一
 */
public class BuildInfo {

    private static final String TAG = "BuildInfo";


    /**
     * Consulted by getPackageName before the context; when non-empty it is returned in place of
     * the real package name.
     */
    private static String sOverridePkgName;


    private BuildInfo() {
    }

    /**
     * 获取包名统一接口
     */
    public static String getPackageName(Context context) {
        //测试代码，临时修改包名
        if (!TextUtils.isEmpty(sOverridePkgName)) {
            DevicePowerUtils.logVipcDebug(TAG, "getPackageName use overridePkgName=" + sOverridePkgName);
            return sOverridePkgName;
        }
        // 无论任何编译方式，都直接使用上下文来获取自己应用的包名
        String pkgName = null;
        // A null context, or a getPackageName call that throws, leaves pkgName null, which the
        // check below turns into "".
        if(context != null) {
            try {
                pkgName = context.getPackageName();
            }catch (Exception e) {
                DevicePowerUtils.logVipcWarnThrowable(TAG, "getPackageName fail! exception ", e);
            }

        }
        if (pkgName == null) {
            pkgName = "";
        }
        DevicePowerUtils.logVipcDebug(TAG, "getPackageName result=" + pkgName + ", isDebug=false");
        return pkgName;
    }


    public static int getPackageVersionCode(Context context){
        // Callers see -1 when NameNotFoundException is thrown, because the assignment never
        // completes.
        int result = -1;
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DevicePowerUtils.logVipcDebugThrowable(TAG, "getPackageVersionCode fail to fetch pkg version code exception ", e);
        }
        DevicePowerUtils.logVipcDebug(TAG, "getPackageVersionCode result=" + result);
        return result;
    }

    public static String getPackageVersionName(Context context){
        // Stays null if the lookup throws NameNotFoundException.
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DevicePowerUtils.logVipcDebugThrowable(TAG, "getPackageVersionName fail to fetch pkg version name exception ", e);
        }
        DevicePowerUtils.logVipcDebug(TAG, "getPackageVersionName result=" + versionName);
        return versionName;
    }

    /**
     * 不支持修改包名，仅记录传入的值
     */
    public static void setOverridePkgName(String pkgName) {
        DevicePowerUtils.logVipcDebug(TAG, "setOverridePkgName ignore overridePkgName=" + pkgName);
    }


}

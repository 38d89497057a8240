/*
 * Finds a caller's package, either from a uid through the package manager or from a process id by
 * scanning running app processes. Both return null when nothing matches.
 */
package com.vivo.vipc.databus.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Who is calling: the package of a uid or of a process id.
 */
public final class PackageUtil {
    private PackageUtil() {
    }

    public static String getPackagesForUid(Context context, int uid) {
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        // A uid shared by several packages yields only the first one listed.
        return packages == null || packages.length == 0 ? null : packages[0];
    }

    public static String getPackageNameForPid(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or process list falls through to the null return.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    // Prefers the process's first package, and falls back to its process name when
                    // pkgList is null or empty.
                    return process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
                }
            }
        }
        return null;
    }
}

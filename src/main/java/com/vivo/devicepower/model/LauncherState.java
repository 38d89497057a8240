/*
 * Keeps the current launcher layout as one process-wide static int and maps it to the scale factor
 * used for sizing; callers store a state with setLauncherState and later read the factor or ask
 * whether it is one of the B layouts.
 */
package com.vivo.devicepower.model;

public class LauncherState {

    public static final int A_LAUNCHER_4_6 = 1;
    public static final int A_LAUNCHER_5_7 = 2;
    public static final int B_LAUNCHER_DEFAULT = 3;
    public static final int B_LAUNCHER_SHRINK = 4;

    /**
     * Starts at 0, which matches none of the four constants until setLauncherState is called.
     */
    private static int launcherState;

    public static final float SCALE_FACTOR_A_LAUNCHER4_6 = 0.9726F;
    public static final float SCALE_FACTOR_A_LAUNCHER5_7 = 0.8219F;
    public static final float SCALE_FACTOR_B_LAUNCHER_DEFAULT = 1.0F;
    public static final float SCALE_FACTOR_B_LAUNCHER_SHRINK = 0.9589F;

    /**
     * 获取当前 launcher 状态对应的缩放比率
     * @return 缩放比率
     */
    public static float getNowScaleFactor() {
        switch (launcherState) {
            case A_LAUNCHER_4_6:
                return SCALE_FACTOR_A_LAUNCHER4_6;
            case A_LAUNCHER_5_7:
                return SCALE_FACTOR_A_LAUNCHER5_7;
            case B_LAUNCHER_DEFAULT:
                return SCALE_FACTOR_B_LAUNCHER_DEFAULT;
            case B_LAUNCHER_SHRINK:
                return SCALE_FACTOR_B_LAUNCHER_SHRINK;
            default:
                // Reached only for values other than 1 to 4, and isBLauncher is false for those,
                // so any such value, including the initial 0, yields 0.9726F.
                return isBLauncher() ? SCALE_FACTOR_B_LAUNCHER_DEFAULT : SCALE_FACTOR_A_LAUNCHER4_6;
        }
    }

    public static int getLauncherState() {
        return launcherState;
    }

    /**
     * 设置 launcher 状态
     * @param launcherState launcher 状态
     */
    public static void setLauncherState(int launcherState) {
        LauncherState.launcherState = launcherState;
    }

    /**
     * 检查现在是否是 B launcher
     */
    public static boolean isBLauncher() {
        return launcherState == B_LAUNCHER_DEFAULT || launcherState == B_LAUNCHER_SHRINK;
    }
}

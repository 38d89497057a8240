/*
 * Fold-status listener that drops a lock-screen widget's service link when the status becomes 1.
 * Kind 0 unbinds the widget launcher service of a LockScreenWidgetActivity, kind 1 disconnects a
 * LockScreenWidget_1_1, and any other kind disconnects a LockScreenWidget_2_1. Every status other
 * than 1 is ignored.
 */
package app.tasks;

import com.vivo.devicepower.activity.LockScreenWidgetActivity;
import com.vivo.devicepower.ui.LockScreenWidget_1_1;
import com.vivo.devicepower.ui.LockScreenWidget_2_1;

import java.util.Objects;

import devices.FoldStatusManager;

public final class FoldStatusHandler implements FoldStatusManager.FoldStatusListener {
    public final int kind;
    public final Object target;

    /**
     * Target and kind must agree, because onFoldStatusChanged casts the target by kind and throws
     * ClassCastException on a mismatch.
     */
    public FoldStatusHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // devices.FoldStatusManager.FoldStatusListener
    public final void onFoldStatusChanged(int status) {
        switch (this.kind) {
            case 0:
                LockScreenWidgetActivity lockScreenWidgetActivity = (LockScreenWidgetActivity) this.target;
                Objects.requireNonNull(lockScreenWidgetActivity);
                // For example, status 0 returns without touching the service. Nothing in this
                // listener binds again on a later status change.
                if (status == 1) {
                    lockScreenWidgetActivity.unbindWidgetLauncherService();
                    return;
                }
                return;
            case 1:
                LockScreenWidget_1_1 lockScreenWidget_1_1 = (LockScreenWidget_1_1) this.target;
                Objects.requireNonNull(lockScreenWidget_1_1);
                // Same rule: only status 1 disconnects.
                if (status == 1) {
                    lockScreenWidget_1_1.disconnectService();
                    return;
                }
                return;
            default:
                LockScreenWidget_2_1 lockScreenWidget_2_1 = (LockScreenWidget_2_1) this.target;
                Objects.requireNonNull(lockScreenWidget_2_1);
                // Same rule: only status 1 disconnects.
                if (status == 1) {
                    lockScreenWidget_2_1.disconnectService();
                    return;
                }
                return;
        }
    }
}

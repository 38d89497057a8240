package app.tasks;

import com.vivo.devicepower.activity.LockScreenWidgetActivity;
import com.vivo.devicepower.ui.LockScreenWidget_1_1;
import com.vivo.devicepower.ui.LockScreenWidget_2_1;

import java.util.Objects;

import devices.FoldStatusManager;

public final class FoldStatusHandler implements FoldStatusManager.FoldStatusListener {
    public final int kind;
    public final Object target;

    public FoldStatusHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // devices.FoldStatusManager.FoldStatusListener
    public final void onFoldStatusChanged(int i) {
        // Kind 0 expects a LockScreenWidgetActivity, kind 1 a LockScreenWidget_1_1, and any other
        // kind a LockScreenWidget_2_1.
        switch (this.kind) {
            case 0:
                LockScreenWidgetActivity lockScreenWidgetActivity = (LockScreenWidgetActivity) this.target;
                int i2 = LockScreenWidgetActivity.lock_default_jump_type;
                Objects.requireNonNull(lockScreenWidgetActivity);
                // Only status 1 unbinds the widget service. Every other status is ignored.
                if (i == 1) {
                    lockScreenWidgetActivity.unbindWidgetLauncherService();
                    return;
                }
                return;
            case 1:
                LockScreenWidget_1_1 lockScreenWidget_1_1 = (LockScreenWidget_1_1) this.target;
                int i3 = LockScreenWidget_1_1.DEFAULT_VALUE;
                Objects.requireNonNull(lockScreenWidget_1_1);
                // Same rule: only status 1 disconnects.
                if (i == 1) {
                    lockScreenWidget_1_1.disconnectService();
                    return;
                }
                return;
            default:
                LockScreenWidget_2_1 lockScreenWidget_2_1 = (LockScreenWidget_2_1) this.target;
                int i4 = LockScreenWidget_2_1.DEFAULT_VALUE;
                Objects.requireNonNull(lockScreenWidget_2_1);
                // Same rule: only status 1 disconnects.
                if (i == 1) {
                    lockScreenWidget_2_1.disconnectService();
                    return;
                }
                return;
        }
    }
}

/*
 * Defers one call on a target object chosen by kind. Kind 0 asks a LockScreenWidgetActivity to
 * request permission if needed, kind 1 calls syncDevices on the helper target, and any other kind
 * refreshes a DevicePowerWidgetLayout's adapter.
 */
package app.tasks;

import com.vivo.devicepower.activity.LockScreenWidgetActivity;
import com.vivo.devicepower.service.VivoWatchHelper;
import com.vivo.devicepower.ui.DevicePowerWidgetLayout;

public final class DelayedActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedActionRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The target is cast by kind, so a target whose type does not match its kind throws
        // ClassCastException only when the runnable runs.
        switch (this.kind) {
            case 0:
                LockScreenWidgetActivity lockScreenWidgetActivity = (LockScreenWidgetActivity) this.target;
                int i = LockScreenWidgetActivity.lock_default_jump_type;
                lockScreenWidgetActivity.requestPermissionIfNeeded();
                return;
            case 1:
                ((VivoWatchHelper) this.target).syncDevices();
                return;
            default:
                ((DevicePowerWidgetLayout) this.target).notifyAdapterChanged();
                return;
        }
    }
}

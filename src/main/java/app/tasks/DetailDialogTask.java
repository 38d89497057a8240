/*
 * Runnable posted for a DevicePowerDetailDialog. Mode 0 shows the dialog and reports a show event;
 * any other mode finishes the activity.
 */
package app.tasks;

import android.app.Dialog;

import com.vivo.devicepower.activity.DevicePowerDetailDialog;

import report.VCodeUtils;

public final class DetailDialogTask implements Runnable {
    public final DevicePowerDetailDialog dialog;
    public final int mode;

    public DetailDialogTask(DevicePowerDetailDialog devicePowerDetailDialog, int i) {
        this.mode = i;
        this.dialog = devicePowerDetailDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                DevicePowerDetailDialog devicePowerDetailDialog = this.dialog;
                Dialog dialog = devicePowerDetailDialog.dialog;
                // Showing is skipped when the dialog was never built or is already visible, so a
                // repeated post neither shows it twice nor sends a second event.
                if (dialog != null && !dialog.isShowing()) {
                    devicePowerDetailDialog.dialog.show();
                    // eventParams is shared state on the dialog. It is cleared before class_name
                    // and screen_type are put, so no stale keys are sent, and cleared again after
                    // the upload so the map is left empty.
                    devicePowerDetailDialog.eventParams.clear();
                    devicePowerDetailDialog.eventParams.put("class_name", devicePowerDetailDialog.className);
                    devicePowerDetailDialog.eventParams.put("screen_type", devicePowerDetailDialog.screenType);
                    VCodeUtils.uploadVCodeEvent("A800|10003", devicePowerDetailDialog.eventParams);
                    devicePowerDetailDialog.eventParams.clear();
                    return;
                }
                return;
            default:
                this.dialog.finish();
                return;
        }
    }
}

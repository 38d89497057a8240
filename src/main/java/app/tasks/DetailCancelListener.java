/*
 * Cancel listener for the detail dialog that has no state and only writes a debug log line when
 * the dialog is cancelled.
 */
package app.tasks;

import android.content.DialogInterface;

import com.vivo.devicepower.activity.DevicePowerDetailDialog;

import app.device.DevicePowerUtils;

public final class DetailCancelListener implements DialogInterface.OnCancelListener {

    /**
     * One shared instance can serve every registration because the listener holds no fields.
     */
    public static final DetailCancelListener instance = new DetailCancelListener();

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        int i = DevicePowerDetailDialog.defaultIndex;
        DevicePowerUtils.logDebug("DevicePowerDetailDialog", "onCancel: ");
    }
}

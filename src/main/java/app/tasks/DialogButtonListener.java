/*
 * Button click listener for the permission prompt and the detail dialog; the kind picks the action
 * and the target is cast to match. Kind 0, the positive settings button, reports "1", opens the
 * app-info page for the app's own package, and dismisses. Kind 1, the negative button, reports
 * "0", dismisses, and finishes the activity 300 ms later through ActivityFinisher. Any other kind
 * dismisses a showing detail dialog and closes its activity.
 */
package app.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.vivo.devicepower.activity.DevicePowerDetailDialog;
import com.vivo.devicepower.activity.RequestPermissionLikeDialog;

import java.util.Objects;

import app.device.DevicePowerUtils;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogButtonListener(Activity activity, int i) {
        this.kind = i;
        this.target = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                RequestPermissionLikeDialog requestPermissionLikeDialog = (RequestPermissionLikeDialog) this.target;
                String[] devicePackages = RequestPermissionLikeDialog.devicePackages;
                Objects.requireNonNull(requestPermissionLikeDialog);
                DevicePowerUtils.logDebugDevicePower("RequestPermissionLikeDialog", "showSettingsDialog setPositiveButton");
                requestPermissionLikeDialog.reportButtonClick("1");
                // APPLICATION_DETAILS_SETTINGS with a package: URI opens the system app-info
                // screen for that package. It is started before the dialog is dismissed.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:com.vivo.devicepower"));
                requestPermissionLikeDialog.startActivity(intent);
                dialogInterface.dismiss();
                return;
            case 1:
                RequestPermissionLikeDialog requestPermissionLikeDialog2 = (RequestPermissionLikeDialog) this.target;
                String[] devicePackages2 = RequestPermissionLikeDialog.devicePackages;
                Objects.requireNonNull(requestPermissionLikeDialog2);
                DevicePowerUtils.logDebugDevicePower("RequestPermissionLikeDialog", "showSettingsDialog setNegativeButton");
                requestPermissionLikeDialog2.reportButtonClick("0");
                dialogInterface.dismiss();
                Handler handler = requestPermissionLikeDialog2.handler;
                // With a null handler nothing is posted, so this button leaves the activity open
                // after dismissing the dialog.
                if (handler != null) {
                    handler.postDelayed(new ActivityFinisher(requestPermissionLikeDialog2, 1), 300l);
                    return;
                }
                return;
            default:
                DevicePowerDetailDialog devicePowerDetailDialog = (DevicePowerDetailDialog) this.target;
                Dialog dialog2 = devicePowerDetailDialog.dialog;
                // Only a built and showing dialog is dismissed. A tap after it is gone or hidden
                // does nothing, and closeActivity is not called either.
                if (dialog2 != null && dialog2.isShowing()) {
                    devicePowerDetailDialog.dialog.dismiss();
                    devicePowerDetailDialog.closeActivity();
                    return;
                }
                return;
        }
    }
}

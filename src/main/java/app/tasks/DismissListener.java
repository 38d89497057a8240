/*
 * Dismiss listener that ends the host activity once its dialog goes away. Kind 0 logs and calls
 * closeActivity on a DevicePowerDetailDialog right away. Any other kind logs and posts an
 * ActivityFinisher to finish a RequestPermissionLikeDialog 300 ms later on its handler.
 */
package app.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.vivo.devicepower.activity.DevicePowerDetailDialog;
import com.vivo.devicepower.activity.RequestPermissionLikeDialog;

import java.util.Objects;

import app.device.DevicePowerUtils;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissListener(Activity activity, int i) {
        this.kind = i;
        this.target = activity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                DevicePowerDetailDialog devicePowerDetailDialog = (DevicePowerDetailDialog) this.target;
                int i = DevicePowerDetailDialog.defaultIndex;
                // A null target fails here with NullPointerException, before anything is logged or
                // closed.
                Objects.requireNonNull(devicePowerDetailDialog);
                DevicePowerUtils.logDebug("DevicePowerDetailDialog", "onDismiss: ");
                devicePowerDetailDialog.closeActivity();
                return;
            default:
                RequestPermissionLikeDialog requestPermissionLikeDialog = (RequestPermissionLikeDialog) this.target;
                String[] devicePackages = RequestPermissionLikeDialog.devicePackages;
                Objects.requireNonNull(requestPermissionLikeDialog);
                DevicePowerUtils.logDebug("RequestPermissionLikeDialog", "onDismiss: ");
                Handler handler = requestPermissionLikeDialog.handler;
                // If the handler is null nothing is posted, so the permission activity stays open
                // after its dialog is dismissed.
                if (handler != null) {
                    // ActivityFinisher with kind 0 does the same as kind 1 and simply calls
                    // finish() on the activity.
                    handler.postDelayed(new ActivityFinisher(requestPermissionLikeDialog, 0), 300l);
                    return;
                }
                return;
        }
    }
}

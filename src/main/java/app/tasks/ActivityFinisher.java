/*
 * Closes a RequestPermissionLikeDialog activity when run. DismissListener posts it with kind 0 and
 * the negative button of DialogButtonListener posts it with kind 1, each 300 ms later on the
 * activity's handler.
 */
package app.tasks;

import android.app.Activity;

import com.vivo.devicepower.activity.RequestPermissionLikeDialog;

public final class ActivityFinisher implements Runnable {
    public final int kind;
    public final RequestPermissionLikeDialog dialog;

    public ActivityFinisher(RequestPermissionLikeDialog requestPermissionLikeDialog, int i) {
        this.kind = i;
        this.dialog = requestPermissionLikeDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Whichever kind is set, the held activity ends in finish(), so the kind only marks which
        // caller posted it.
        switch (this.kind) {
            case 0:
                Activity activity = this.dialog;
                String[] strArr = RequestPermissionLikeDialog.devicePackages;
                activity.finish();
                return;
            default:
                Activity activity2 = this.dialog;
                String[] strArr2 = RequestPermissionLikeDialog.devicePackages;
                activity2.finish();
                return;
        }
    }
}

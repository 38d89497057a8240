/*
 * Runs one of two UI actions on a target object, chosen by mode. For RequestPermissionLikeDialog,
 * flag decides between requesting the Bluetooth connect permission and building and showing a
 * settings dialog. Otherwise it sets image resources on a PhoneView, where flag picks one of two
 * image sets and the device type picks the tablet or non-tablet resources. The target is cast
 * according to mode, so a mismatched target fails with ClassCastException when run.
 */
package app.tasks;

import android.os.FtBuild;
import android.view.View;

import com.originui.core.utils.VRomVersionUtils;
import com.originui.widget.dialog.a_2;
import com.originui.widget.dialog.f_2;
import com.vivo.devicepower.activity.RequestPermissionLikeDialog;
import com.vivo.devicepower.ui.PhoneView;

import app.device.DevicePowerUtils;
import app.device.ReflectionUtil;
import app.dialog.OriginAlertDialogController;
import androidx.core.app.ActivityCompat;

public final class ActionRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean flag;

    public ActionRunnable(Object target, boolean flag, int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Mode 0 drives RequestPermissionLikeDialog, any other mode updates the images of a PhoneView.
        switch (this.mode) {
            case 0:
                RequestPermissionLikeDialog dialogActivity = (RequestPermissionLikeDialog) this.target;
                boolean requestPermission = this.flag;
                if (requestPermission) {
                    DevicePowerUtils.logDebug("RequestPermissionLikeDialog", "tryToRequestPermission: ");
                    // The permission is requested only while the activity is alive and
                    // BLUETOOTH_CONNECT is not yet granted (0 is PERMISSION_GRANTED). Otherwise
                    // this path does nothing.
                    if (!dialogActivity.isFinishing() && !dialogActivity.isDestroyed() && dialogActivity.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != 0) {
                        DevicePowerUtils.logDebug("RequestPermissionLikeDialog", "requestPermissions: BLUETOOTH_CONNECT");
                        // An activity that implements the request-code validator is asked to check
                        // code 1 before requestPermissions is called with that same code.
                        if (dialogActivity instanceof ActivityCompat.RequestPermissionsRequestCodeValidator) {
                            ((ActivityCompat.RequestPermissionsRequestCodeValidator) dialogActivity).validateRequestPermissionsRequestCode(1);
                        }
                        dialogActivity.requestPermissions(RequestPermissionLikeDialog.bluetoothPermissions, 1);
                        return;
                    }
                    return;
                }
                DevicePowerUtils.logDebug("RequestPermissionLikeDialog", "showSettingsDialog: ");
                // Two separate version checks apply. A ROM version of 14.0 or higher leads to the
                // two getText calls below instead of the single resource call, while a merged ROM
                // version of 13.0 or higher chooses the builder class. For example, 13.5 on both
                // selects the merged builder with the single-resource call.
                boolean showAnnouncement = FtBuild.getRomVersion() >= 14.0f;
                boolean useMergedDialog = VRomVersionUtils.getMergedRomVersion(dialogActivity) >= 13.0f;
                a_2 dialogBuilder;
                if (useMergedDialog) {
                    dialogBuilder = new f_2(dialogActivity, -2);
                } else {
                    dialogBuilder = new OriginAlertDialogController(dialogActivity, -2);
                }
                dialogBuilder.i(2131558427);
                if (showAnnouncement) {
                    dialogBuilder.l(dialogBuilder.b.getText(2131558450));
                    dialogBuilder.k(dialogBuilder.b.getText(2131558451));
                } else {
                    dialogBuilder.f(2131558452);
                }
                dialogBuilder.h(2131558437, new DialogButtonListener(dialogActivity, 0));
                dialogBuilder.g(2131558429, new DialogButtonListener(dialogActivity, 1));
                // The built dialog is stored on the activity's dialog field. The dismiss listener,
                // outside-touch cancelling, create() and show() are all applied to that stored
                // instance.
                dialogActivity.dialog = dialogBuilder.a();
                dialogActivity.dialog.setOnDismissListener(new DismissListener(dialogActivity, 1));
                dialogActivity.dialog.setCanceledOnTouchOutside(true);
                dialogActivity.dialog.create();
                dialogActivity.dialog.show();
                return;
            default:
                PhoneView phoneView = (PhoneView) this.target;
                boolean active = this.flag;
                // The constant is compared first, so a null device type counts as not a tablet.
                if ("tablet".equals(ReflectionUtil.getDeviceType())) {
                    if (active) {
                        phoneView.firstImage.setImageResource(2131165457);
                        phoneView.secondImage.setImageResource(2131165464);
                        phoneView.thirdImage.setImageResource(2131165461);
                    } else {
                        phoneView.firstImage.setImageResource(2131165455);
                        phoneView.secondImage.setImageResource(2131165462);
                        phoneView.thirdImage.setImageResource(2131165459);
                    }
                    View view = phoneView.fourthImage;
                    if (view != null) {
                        // On tablets the fourth image is hidden when it exists (8 is View.GONE).
                        // The other three images take one resource set when active and another
                        // when not.
                        view.setVisibility(8);
                        return;
                    }
                    return;
                } else {
                    if (active) {
                        phoneView.firstImage.setImageResource(2131165470);
                        phoneView.secondImage.setImageResource(2131165478);
                        phoneView.thirdImage.setImageResource(2131165473);
                    } else {
                        phoneView.firstImage.setImageResource(2131165468);
                        phoneView.secondImage.setImageResource(2131165476);
                        phoneView.thirdImage.setImageResource(2131165472);
                    }
                    // On other devices the fourth image always gets the same resource, whatever
                    // the flag says.
                    phoneView.fourthImage.setImageResource(2131165474);
                    return;
                }
        }
    }
}

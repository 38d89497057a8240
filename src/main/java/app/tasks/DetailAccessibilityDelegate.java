/*
 * Accessibility delegate for the detail dialog's view. It keeps the default node info, adds the
 * click action, and then clears the clickable flag on the platform node.
 */
package app.tasks;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.vivo.devicepower.activity.DevicePowerDetailDialog;

import app.device.DevicePowerUtils;

public class DetailAccessibilityDelegate extends AccessibilityDelegateCompat {
    public DetailAccessibilityDelegate(DevicePowerDetailDialog devicePowerDetailDialog) {
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat nodeInfo) {
        super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
        DevicePowerUtils.logDebug("DevicePowerDetailDialog", "createDialog onInitializeAccessibilityNodeInfo");
        nodeInfo.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
        // unwrap() gives the underlying AccessibilityNodeInfo, so setClickable(false) changes the
        // framework node while the click action added above stays listed.
        nodeInfo.unwrap().setClickable(false);
    }
}

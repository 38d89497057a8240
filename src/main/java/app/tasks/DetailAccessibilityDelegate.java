package app.tasks;

import android.view.View;

import com.vivo.devicepower.activity.DevicePowerDetailDialog;

import app.device.DevicePowerUtils;

public class DetailAccessibilityDelegate extends x.a_2 {
    public DetailAccessibilityDelegate(DevicePowerDetailDialog devicePowerDetailDialog) {
    }

    @Override // x.a_2
    public void onInitializeAccessibilityNodeInfo(View view, y.b_2 nodeInfo) {
        // Runs after the default setup, so super cannot undo the added action or the clickable
        // override.
        super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
        DevicePowerUtils.logDebug("DevicePowerDetailDialog", "createDialog onInitializeAccessibilityNodeInfo");
        nodeInfo.g(y.b_2.a_2.g);
        nodeInfo.a.setClickable(false);
    }
}

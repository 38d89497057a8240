/*
 * One class serving three callback roles for the lock-screen and detail views, with mode and
 * target deciding what each does. As a ViewPager page transformer it turns sideways paging into
 * vertical sliding. As an accessibility command it forwards the action to the phone widget
 * container's click. As a device-change listener, mode 0 refreshes the changed rows of the detail
 * dialog's list, and any other mode merges the list into the lock-screen activity's devices and
 * rebuilds its pager.
 */
package app.tasks;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.viewpager.widget.ViewPager;

import com.vivo.devicepower.activity.DevicePowerDetailDialog;
import com.vivo.devicepower.activity.DevicePowerDetailDialog.DetailDeviceListener;
import com.vivo.devicepower.activity.LockScreenWidgetActivity;
import com.vivo.devicepower.activity.LockScreenWidgetActivity.LockScreenDeviceListener;
import com.vivo.devicepower.service.DeviceBatteryMonitorService;
import com.vivo.devicepower.ui.PhonePowerWidgetLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.device.BluetoothUtils;
import app.device.DeviceUtil;
import app.device.DevicePowerUtils;

public final class WidgetListener implements DeviceBatteryMonitorService.DeviceChangeListener, ViewPager.PageTransformer, AccessibilityViewCommand {
    public final int mode;
    /**
     * The target's type must fit the role used: perform always casts it to PhonePowerWidgetLayout,
     * and onDeviceChanged casts it by mode.
     */
    public final Object target;

    public WidgetListener(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    /**
     * The lock card's pages turn vertically: each page is moved back under the pager and slid
     * along its height.
     */
    @Override
    public void transformPage(View page, float position) {
        // Example: at position 1, a page 1080 px wide and 600 px tall is shifted by -1080 px back
        // over the pager and down by 600 px, so neighbouring pages sit below rather than beside.
        page.setTranslationX(-position * page.getWidth());
        page.setTranslationY(position * page.getHeight());
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        PhonePowerWidgetLayout phonePowerWidgetLayout = (PhonePowerWidgetLayout) this.target;
        int i = PhonePowerWidgetLayout.MODE_NONE;
        Objects.requireNonNull(phonePowerWidgetLayout);
        DevicePowerUtils.logDebug("PhonePowerWidgetLayout", "perform: mWidgetLayout.callOnClick()");
        // perform returns true whatever callOnClick returns, so the action counts as handled even
        // when the container has no click listener.
        phonePowerWidgetLayout.widgetContainer.callOnClick();
        return true;
    }

    @Override // com.vivo.devicepower.service.DeviceBatteryMonitorService.DeviceChangeListener
    public void onDeviceChanged(List list) {
        switch (this.mode) {
            case 0:
                DetailDeviceListener b1 = (DetailDeviceListener) this.target;
                Objects.requireNonNull(b1);
                DevicePowerUtils.logDebug("DevicePowerDetailDialog", "setOnDeviceChangeListener: updateDialogView: deviceList->" + list);
                // A null or empty list changes nothing here: no row rebind, no notify, and no
                // merge.
                if (list != null && list.size() > 0) {
                    DevicePowerDetailDialog devicePowerDetailDialog = b1.dialog;
                    Objects.requireNonNull(devicePowerDetailDialog);
                    DevicePowerUtils.logDebug("DevicePowerDetailDialog", "updateDialogView: mDevicePowerAdapter->" + devicePowerDetailDialog.adapter);
                    // Without an adapter the view refresh is skipped, but the merge below still
                    // runs.
                    if (devicePowerDetailDialog.adapter != null) {
                        // The size check and findChangedIndexes compare against devices before the
                        // merge at the end of this branch. With equal sizes only the reported
                        // indexes are refreshed; a size difference falls back to
                        // notifyDataSetChanged for the whole list.
                        if (devicePowerDetailDialog.devices.size() == list.size()) {
                            // The cast requires findChangedIndexes to return an ArrayList.
                            ArrayList<Integer> list2 = (ArrayList) DeviceUtil.findChangedIndexes(devicePowerDetailDialog.devices, list);
                            if (list2.size() > 0) {
                                for (Integer num : list2) {
                                    int intValue = num.intValue();
                                    DevicePowerUtils.logDebug("DevicePowerDetailDialog", "updateItem: " + intValue);
                                    int firstVisiblePosition = devicePowerDetailDialog.listView.getFirstVisiblePosition();
                                    int lastVisiblePosition = devicePowerDetailDialog.listView.getLastVisiblePosition();
                                    // Only rows currently on screen are rebound
                                    if (intValue >= firstVisiblePosition && intValue <= lastVisiblePosition) {
                                        // getChildAt counts from the first visible row. With rows
                                        // 5 to 9 on screen, changed index 7 maps to child 2, and
                                        // an index outside that range is skipped.
                                        View childAt = devicePowerDetailDialog.listView.getChildAt(intValue - firstVisiblePosition);
                                        // The on-screen child is passed as convertView, so an
                                        // adapter that reuses it rebinds that row in place without
                                        // a full notify.
                                        devicePowerDetailDialog.adapter.getView(intValue, childAt, devicePowerDetailDialog.listView);
                                    }
                                }
                            }
                        } else {
                            devicePowerDetailDialog.adapter.notifyDataSetChanged();
                        }
                    }
                    DeviceUtil.mergeDeviceList(list, devicePowerDetailDialog.devices);
                    return;
                }
                return;
            default:
                LockScreenDeviceListener b12 = (LockScreenDeviceListener) this.target;
                Objects.requireNonNull(b12);
                DevicePowerUtils.logDebug("LockScreenWidgetActivity", "onServiceConnected : onDeviceChange -> " + list);
                // Unlike mode 0, this branch has no empty-list guard, so every callback merges and
                // may rebuild the pager.
                DeviceUtil.mergeDeviceList(list, b12.activity.deviceList);
                LockScreenWidgetActivity lockScreenWidgetActivity = b12.activity;
                List list3 = lockScreenWidgetActivity.deviceList;
                // Views are rebuilt only with the Bluetooth connect permission. Without it the
                // merge still happens and the pager is left as it was.
                if (BluetoothUtils.hasBluetoothConnectPermission(lockScreenWidgetActivity)) {
                    DevicePowerUtils.logDebugDevicePower("LockScreenWidgetActivity", "updateView -> deviceList.size:" + list3);
                    // Page count and child views are set before the jump position and status, and
                    // the adapter notify comes last, after all pager state is updated.
                    lockScreenWidgetActivity.setViewPageCount();
                    lockScreenWidgetActivity.setViewPageChildView();
                    lockScreenWidgetActivity.setLockScreenJumpPosition();
                    lockScreenWidgetActivity.setViewStatus(false);
                    lockScreenWidgetActivity.viewPageAdapter.notifyDataSetChanged();
                }
                return;
        }
    }
}

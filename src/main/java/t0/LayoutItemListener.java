package t0;

import android.view.View;

import com.vivo.devicepower.adapter.DevicePowerWidgetAdapter;
import com.vivo.devicepower.ui.DevicePowerWidgetLayout;
import com.vivo.devicepower.ui.PhonePowerWidgetLayout;
import y.AccessibilityActionHost;

/**
 * One instance serves as item listener, phone click callback and accessibility host. Each forwards
 * to a static handler on the same layout.
 */
public final class LayoutItemListener implements DevicePowerWidgetAdapter.OnItemClickListener, PhonePowerWidgetLayout.OnClickCallback, AccessibilityActionHost {
    public final DevicePowerWidgetLayout layout;

    public LayoutItemListener(DevicePowerWidgetLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean performAction(View view, AccessibilityActionHost.AccessibilityAction action) {
        return DevicePowerWidgetLayout.handlePerformClick(layout, view, action);
    }

    @Override
    public void onItemClick(View view, int position) {
        DevicePowerWidgetLayout.handleItemClick(layout, view, position);
    }
}

/*
 * One object serving three callback interfaces, each forwarding straight to the held
 * DevicePowerWidgetLayout: the accessibility command runs onPerformClick and returns its result,
 * the PhonePowerWidgetLayout click callback opens the layout's dialog, and adapter item clicks
 * pass the view and position to onItemClick.
 */
package t0;

import android.view.View;

import com.vivo.devicepower.adapter.DevicePowerWidgetAdapter;
import com.vivo.devicepower.ui.DevicePowerWidgetLayout;
import com.vivo.devicepower.ui.PhonePowerWidgetLayout;
import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class LayoutItemListener implements DevicePowerWidgetAdapter.OnItemClickListener, PhonePowerWidgetLayout.OnClickCallback, AccessibilityViewCommand {
    public final DevicePowerWidgetLayout layout;

    public LayoutItemListener(DevicePowerWidgetLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        return layout.onPerformClick(view, arguments);
    }

    @Override
    public void onClick() {
        layout.showDialog();
    }

    @Override
    public void onItemClick(View view, int position) {
        layout.onItemClick(view, position);
    }
}

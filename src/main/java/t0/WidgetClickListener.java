/*
 * One click listener class shared by two layouts, with kind choosing both the target's type and
 * the action. Kinds 0 and 1 cast the target to DevicePowerWidgetLayout and call onViewClick or
 * onRecyclerClick; any other value treats the target as a PhonePowerWidgetLayout and forwards to
 * its click callback.
 */
package t0;

import android.view.View;
import android.view.ViewGroup;

import com.vivo.devicepower.ui.DevicePowerWidgetLayout;
import com.vivo.devicepower.ui.PhonePowerWidgetLayout;

public final class WidgetClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * The kind must match the layout passed in; kind 2 with a DevicePowerWidgetLayout would fail
     * the cast on the first click.
     */
    public WidgetClickListener(ViewGroup target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((DevicePowerWidgetLayout) this.target).onViewClick(view);
                return;
            case 1:
                ((DevicePowerWidgetLayout) this.target).onRecyclerClick(view);
                return;
            default:
                // With no callback set, the click is ignored.
                PhonePowerWidgetLayout.OnClickCallback onClickCallback = ((PhonePowerWidgetLayout) this.target).onClickCallback;
                if (onClickCallback != null) {
                    onClickCallback.onClick();
                    return;
                }
                return;
        }
    }
}

/*
 * Runnable that sets the percentText typeface of a PhonePowerWidgetLayout when run: kind 0 makes
 * the text bold, and any other kind, such as 1 or -1, restores the default typeface.
 */
package t0;

import android.graphics.Typeface;

import com.vivo.devicepower.ui.PhonePowerWidgetLayout;

public final class TypefaceToggleRunnable implements Runnable {
    public final int kind;
    public final PhonePowerWidgetLayout layout;

    public TypefaceToggleRunnable(PhonePowerWidgetLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                layout.percentText.setTypeface(Typeface.DEFAULT_BOLD);
                return;
            default:
                layout.percentText.setTypeface(Typeface.DEFAULT);
                return;
        }
    }
}

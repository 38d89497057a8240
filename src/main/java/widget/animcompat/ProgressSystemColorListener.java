/*
 * Implements the system-color callbacks by writing the progress bar's h and f fields. Day and
 * night mode take them from the supplied array, while the pre-14 and default callbacks copy i into
 * h and g into f.
 */
package widget.animcompat;

import com.originui.core.utils.VLogUtils;
import com.originui.core.utils.VThemeIconUtils;
import com.originui.widget.components.progress.VProgressBar;

public class ProgressSystemColorListener implements VThemeIconUtils.ISystemColorRom14 {
    public final VProgressBar progressBar;

    public ProgressSystemColorListener(VProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] systemDayColors) {
        VLogUtils.d("vcomponents_4.1.0.3_VProgressBar", "setSystemColorByDayModeRom14");
        // Day mode reads indices 0 and 2 and night mode reads 3 and 1, so the arrays need at least
        // three and four entries respectively.
        progressBar.h = systemDayColors[0];
        progressBar.f = systemDayColors[2];
    }

    @Override
    public void setSystemColorNightModeRom14(int[] systemNightColors) {
        VLogUtils.d("vcomponents_4.1.0.3_VProgressBar", "setSystemColorNightModeRom14");
        progressBar.h = systemNightColors[3];
        progressBar.f = systemNightColors[1];
    }

    @Override
    public void setSystemColorRom13AndLess(float systemAlpha) {
        VLogUtils.d("vcomponents_4.1.0.3_VProgressBar", "setSystemColorRom13AndLess");
        // systemAlpha is not used; this does the same as setViewDefaultColor.
        progressBar.h = progressBar.i;
        progressBar.f = progressBar.g;
    }

    @Override
    public void setViewDefaultColor() {
        VLogUtils.d("vcomponents_4.1.0.3_VProgressBar", "setViewDefaultColor");
        progressBar.h = progressBar.i;
        progressBar.f = progressBar.g;
    }
}

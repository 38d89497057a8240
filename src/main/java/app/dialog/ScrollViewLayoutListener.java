/*
 * Reacts to layout changes of a view by working out a height from the sizes of Q and S on a b_2
 * object and passing it to that object's c method. It acts only when the height or top position
 * changed and both Q and S exist. It also needs the baseline d0 to be at least e0 and at least one
 * of U or V to be true. The three combinations of U and V each choose a height, most often half of
 * Q's height plus S's height, adjusted by how far Q's scroll range exceeds that half.
 */
package app.dialog;

import android.view.View;

import com.originui.core.utils.VLogUtils;
import com.originui.widget.dialog.b_2;

/**
 * Re-balances the title/content and button scroll areas when the dialog background is laid out again.
 */
public class ScrollViewLayoutListener implements View.OnLayoutChangeListener {
    public final b_2 dialog;

    public ScrollViewLayoutListener(b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int layoutHeight = bottom - top;
        int oldLayoutHeight = oldBottom - oldTop;
        // Changes that keep both the height and the top position, such as a purely horizontal
        // move, are ignored.
        if (layoutHeight != oldLayoutHeight || top != oldTop) {
            VLogUtils.d("VDialog/VController", "dialogBackgroundLayout onLayoutChange layoutHeight = " + layoutHeight);
            if (dialog.Q != null && dialog.S != null) {
                // d0 is read from S's measured height only while it is not positive, so an
                // unmeasured 0 is retried on the next change and a captured value then stays
                // fixed.
                if (dialog.d0 <= 0) {
                    dialog.d0 = dialog.S.getMeasuredHeight();
                    VLogUtils.d("VDialog/VController", "originButtonHeight = " + dialog.d0);
                }
                if (dialog.d0 < dialog.e0) {
                    return;
                }
                if (!dialog.U && !dialog.V) {
                    return;
                }
                int titleContentRange = dialog.Q.getVerticalScrollRange();
                int titleContentHeight = dialog.Q.getHeight();
                int buttonHeight = dialog.S.getHeight();
                int totalHeight = titleContentHeight + buttonHeight;
                if (VLogUtils.sIsDebugOn) {
                    VLogUtils.d("VDialog/VController", "updateScrollViewState titleContentRange = " + titleContentRange +
                            ", titleContentHeight = " + titleContentHeight + ", buttonHeight = " + buttonHeight + ", totalHeight = " + totalHeight);
                }
                if (dialog.U && !dialog.V) {
                    if (titleContentHeight <= (dialog.d0 + 1)) {
                        // Example with d0 200, Q 180 high and S 200 high: the total is 380 and the
                        // half is 190. A scroll range of 600 exceeds 191, so c gets 190. A range
                        // of 185 gives 185 - 180 + 190 = 195.
                        int centerButtonHeight = totalHeight / 2;
                        if (titleContentRange > 1 + centerButtonHeight) {
                            dialog.c(centerButtonHeight);
                        } else {
                            dialog.c((titleContentRange - titleContentHeight) + centerButtonHeight);
                        }
                    } else {
                        return;
                    }
                }
                if (!dialog.U && dialog.V) {
                    if (titleContentHeight <= (dialog.d0 + 1)) {
                        // Adding one lets Q count as fitting within S even when it is one pixel
                        // taller.
                        buttonHeight += 1;
                        if (titleContentHeight <= buttonHeight) {
                            // When Q fits within S, the sum is checked against P's max height, and
                            // nothing changes if the total already reaches it. Example with max
                            // 800, Q 300, S 350 and d0 550: the total 650 is under the max, but
                            // 300 + 550 is not, so c gets 800 - 300 = 500.
                            int maxHeight = dialog.P.getMaxHeight();
                            if (VLogUtils.sIsDebugOn) {
                                VLogUtils.d("VDialog/VController", "updateScrollViewState maxHeight = " + maxHeight);
                            }
                            if (totalHeight < maxHeight) {
                                if ((titleContentHeight + dialog.d0) < maxHeight) {
                                    dialog.c(dialog.d0);
                                    return;
                                } else {
                                    dialog.c(maxHeight - titleContentHeight);
                                    return;
                                }
                            }
                            return;
                        }
                        int centerButtonHeight = totalHeight / 2;
                        if (titleContentRange > 1 + centerButtonHeight) {
                            dialog.c(centerButtonHeight);
                        } else {
                            dialog.c((titleContentRange - titleContentHeight) + centerButtonHeight);
                        }
                    } else {
                        // When Q is taller than d0 + 1, c simply receives the baseline d0.
                        dialog.c(dialog.d0);
                        return;
                    }
                }
                // With both flags set, the half split applies without first checking Q against d0.
                if (dialog.U && dialog.V) {
                    int centerButtonHeight = totalHeight / 2;
                    if (titleContentRange > 1 + centerButtonHeight) {
                        dialog.c(centerButtonHeight);
                    } else {
                        dialog.c((titleContentRange - titleContentHeight) + centerButtonHeight);
                    }
                }
            }
        }
    }
}

// Stand-in for the maker's OriginUI progress bar (not served): a plain ProgressBar with the
// fields that widget/animcompat reads and writes, the animated drawable and its colours.
package com.originui.widget.components.progress;

import android.content.Context;
import android.widget.ProgressBar;

public class VProgressBar extends ProgressBar {
    public Object a_5;
    public int f;
    public int g;
    public int h;
    public int i;

    public VProgressBar(Context context) {
        super(context);
    }
}

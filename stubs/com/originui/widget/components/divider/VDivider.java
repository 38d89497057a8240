// Stand-in for the maker's OriginUI divider (com.originui.widget.components.divider.VDivider),
// which is not served: a plain View.
package com.originui.widget.components.divider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VDivider extends View {
    public VDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

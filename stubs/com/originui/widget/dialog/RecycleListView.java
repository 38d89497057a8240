// Stand-in for the maker's OriginUI dialog list (com.originui.widget.dialog.RecycleListView),
// which is not served: a plain ListView.
package com.originui.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class RecycleListView extends ListView {
    public RecycleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

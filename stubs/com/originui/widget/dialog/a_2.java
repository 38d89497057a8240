// Stand-in for the maker's OriginUI dialog builder base (com.originui.widget.dialog.a_2), which is
// not served. Flag bits in a: 1 title, 16 message, 524288 custom view, 1048576 positive button,
// 2097152 negative button. The show listener g hands the shown dialog to n().
package com.originui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public abstract class a_2 {
    public int a;
    public Context b;
    public View c;
    public DialogInterface.OnShowListener g;
    public CharSequence title;
    public CharSequence message;

    public a_2(Context context, int style) {
        this.b = context;
    }

    public abstract Dialog a();

    public boolean e() {
        return (a & 1) != 0;
    }

    public abstract a_2 f(int messageId);

    public abstract a_2 g(int textId, DialogInterface.OnClickListener listener);

    public abstract a_2 h(int textId, DialogInterface.OnClickListener listener);

    public abstract a_2 i(int titleId);

    public abstract a_2 j(View view);

    public a_2 k(CharSequence message) {
        this.a |= 16;
        this.message = message;
        return this;
    }

    public a_2 l(CharSequence title) {
        this.a |= 1;
        this.title = title;
        return this;
    }

    public void m(Dialog dialog) {
        this.g = shown -> n(dialog);
    }

    public void n(Dialog dialog) {
    }
}

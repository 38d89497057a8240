// Stand-in for the maker's OriginUI dialog builder for ROM 13 and later
// (com.originui.widget.dialog.f_2), which is not served: a platform AlertDialog.Builder.
package com.originui.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class f_2 extends a_2 {
    private final AlertDialog.Builder builder;

    public f_2(Context context, int style) {
        super(context, style);
        this.builder = new AlertDialog.Builder(context);
    }

    @Override
    public Dialog a() {
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        AlertDialog dialog = builder.create();
        m(dialog);
        dialog.setOnShowListener(g);
        return dialog;
    }

    @Override
    public a_2 f(int messageId) {
        return k(b.getText(messageId));
    }

    @Override
    public a_2 g(int textId, DialogInterface.OnClickListener listener) {
        a |= 2097152;
        builder.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public a_2 h(int textId, DialogInterface.OnClickListener listener) {
        a |= 1048576;
        builder.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public a_2 i(int titleId) {
        return l(b.getText(titleId));
    }

    @Override
    public a_2 j(View view) {
        a |= 524288;
        builder.setView(view);
        return this;
    }
}

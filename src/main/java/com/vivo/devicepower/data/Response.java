package com.vivo.devicepower.data;

import androidx.appcompat.app.e_2;

/**
 * Plain holder with public fields assigned directly; nothing here validates code, action or data.
 */
public class Response {
    public String action;
    public int code;
    public String data;

    @Override
    public String toString() {
        StringBuilder builder = e_2.j("Response{code='");
        builder.append(this.code);
        builder.append('\'');
        builder.append("action='");
        e_2.t(builder, this.action, '\'', ", data ='");
        builder.append(this.data);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}

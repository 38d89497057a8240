/*
 * Holds one argument as a pair of strings, primitive and value. create() fills both, and
 * toString() builds a labelled, single-quoted dump of them through LogHelper.
 */
package app.bean;

import androidx.appcompat.app.LogHelper;

public final class ArgsBean {
    public String primitive;
    public String value;

    public static ArgsBean create(String primitive, String value) {
        ArgsBean argsBean = new ArgsBean();
        argsBean.primitive = primitive;
        argsBean.value = value;
        return argsBean;
    }

    @Override
    public String toString() {
        StringBuilder builder = LogHelper.concat("ArgsBean{", "primitive='");
        LogHelper.appendPair(builder, this.primitive, '\'', ", value='");
        return builder.append(this.value).append('\'').append('}').toString();
    }
}

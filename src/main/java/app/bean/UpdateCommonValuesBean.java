/*
 * Bundles four strings, id, type, extra and valueId, all set at once by create() in that parameter
 * order. toString() reports id, type and valueId with labels and single quotes, built through
 * LogHelper.
 */
package app.bean;

import androidx.appcompat.app.LogHelper;

public final class UpdateCommonValuesBean {
    public String extra;
    public String id;
    public String type;
    public String valueId;

    public static UpdateCommonValuesBean create(String id, String type, String extra, String valueId) {
        UpdateCommonValuesBean updateCommonValuesBean = new UpdateCommonValuesBean();
        updateCommonValuesBean.id = id;
        updateCommonValuesBean.type = type;
        updateCommonValuesBean.extra = extra;
        updateCommonValuesBean.valueId = valueId;
        return updateCommonValuesBean;
    }

    @Override
    public String toString() {
        StringBuilder builder = LogHelper.concat("UpdateCommonValuesBean{", "id='");
        LogHelper.appendPair(builder, this.id, '\'', ", type='");
        LogHelper.appendPair(builder, this.type, '\'', ", valueId='");
        return builder.append(this.valueId).append('\'').append('}').toString();
    }
}

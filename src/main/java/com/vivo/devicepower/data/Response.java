/*
 * Carries a numeric code, an action name and a data string as public fields. It renders them on
 * one line for logging through the DevicePowerUtils and LogHelper builder helpers.
 */
package com.vivo.devicepower.data;

import androidx.appcompat.app.LogHelper;

import app.device.DevicePowerUtils;

public class Response {
    public String action;
    public int code;
    public String data;

    @Override
    public String toString() {
        StringBuilder builder = DevicePowerUtils.newStringBuilder("Response{code='");
        builder.append(this.code);
        builder.append('\'');
        builder.append("action='");
        LogHelper.appendPair(builder, this.action, '\'', ", data ='");
        builder.append(this.data);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }
}

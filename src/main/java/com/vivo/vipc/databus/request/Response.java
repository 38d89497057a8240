/*
 * Holds the result of a bus call: an int code, an optional byte payload and a message. It is
 * written to a Parcel as code, bytes, message, and the Parcel constructor reads them back in that
 * order. Success factories set Code.SUCCESS and an empty message, encoding a Parcelable through
 * ParcelBody or a string through StringBody; error factories carry a code and a message with no
 * data. CallProxy reads stored Responses back from storage and delivers them, and it builds error
 * ones for local failures.
 */
package com.vivo.vipc.databus.request;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.device.DevicePowerUtils;

/**
 * 请求的返回封装
 */
public class Response implements Parcelable {
    private static final String TAG = "Response";

    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
        public Response createFromParcel(Parcel source) {
            return new Response(source);
        }

        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    private int code;
    private byte[] data;
    private String message;

    private Response(int code, byte[] data, String msg) {
        this.code = code;
        this.data = data;
        this.message = msg;
    }

    public Response(Parcel source) {
        this.code = source.readInt();
        this.data = source.createByteArray();
        this.message = source.readString();
    }

    public static Response obtainData(Parcelable parcelable) {
        // A null Parcelable still gives a success response, only with null data.
        if (parcelable == null) {
            return new Response(Code.SUCCESS, null, "");
        } else {
            byte[] data = ParcelBody.create(parcelable).data();
            return new Response(Code.SUCCESS, data, "");
        }
    }

    public static Response obtainData(String data) {
        // A null string likewise gives success with null data.
        byte[] dt = data != null ? StringBody.create(data).data() : null;
        return new Response(Code.SUCCESS, dt, "");
    }

    public static Response obtainError(int errorCode, String msg) {
        return new Response(errorCode, null, msg);
    }

    public static Response obtainError(String msg) {
        // Without an explicit code, the error is SERVER_UNKNOW_ERROR (-2).
        return new Response(Code.SERVER_UNKNOW_ERROR, null, msg);
    }

    public Response body(Body body) {
        // body must not be null; its bytes replace any existing payload.
        this.data = body.data();
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return this.code;
    }

    public byte[] getData() {
        return this.data;
    }

    public String getMessage() {
        return this.message;
    }

    public Parcelable getParcelData(Class clz) {
        BusUtil.checkNull(clz, "Class can not be null");
        return ParcelHelp.getParcelable(clz, this.data);
    }

    public String getStringData() {
        return this.data == null ? null : new String(this.data);
    }

    public boolean isSuccess() {
        // Any code other than 0, for example TIME_OUT (-6), is logged before returning false.
        if (this.code == Code.SUCCESS) {
            return true;
        } else {
            DevicePowerUtils.logVipcDebug(TAG, this.toString());
            return false;
        }
    }

    public Response message(String msg) {
        this.message = msg;
        return this;
    }

    @Deprecated
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // data prints as an array reference, not as its bytes.
        return "{code=" + code + ", data=\'" + data + '\'' + ", message=\'" + message + '\'' + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeByteArray(this.data);
        dest.writeString(this.message);
    }

    @IntDef({Code.SUCCESS, Code.UNKNOW_TARGET_APP, Code.ERROR_VERSION, Code
            .SERVER_UNKNOW_ERROR, Code.UNKNOW_ERROR, Code.TIME_OUT, Code.TAKE_DATA_ERROR, Code
            .PUT_DATA_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public static @interface Code {
        // Success is 0 and every defined error is negative, from -1 to -7.
        int ERROR_VERSION = -4;
        // 客户端存数据错误码
        int PUT_DATA_ERROR = -7;
        // 服务端未知错误码
        int SERVER_UNKNOW_ERROR = -2;
        // 成功码
        int SUCCESS = 0;
        // 客户端取不到数据错误码
        int TAKE_DATA_ERROR = -5;
        // 客户端请求超时码
        int TIME_OUT = -6;
        // 客户端未知错误码
        int UNKNOW_ERROR = -3;
        // 无法找到服务端
        int UNKNOW_TARGET_APP = -1;
    }
}

/*
 * Holds one request's headers, optional raw bytes and optional Bundle, and writes them to a Parcel
 * in a fixed order: the header count, each key and value, the byte array, then the Bundle. The
 * Parcel constructor reads them back in the same order, so writeToParcel and Param(Parcel) must be
 * changed together. obtain is the checked factory, and recycle drops all three references.
 */
package com.vivo.vipc.databus.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.databus.utils.ParcelHelp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 请求的参数的封装
 */
public class Param implements Parcelable {
    public static final String KEY_VERSION = "version";

    public static final Parcelable.Creator<Param> CREATOR = new Parcelable.Creator<Param>() {
        public Param createFromParcel(Parcel source) {
            return new Param(source);
        }

        public Param[] newArray(int size) {
            return new Param[size];
        }
    };

    private Map<String, String> headers;
    private byte[] data;
    private Bundle bundle;

    /**
     * Private so that callers go through obtain, which rejects null headers; writeToParcel needs a
     * non-null map to read its size.
     */
    private Param(Map<String, String> headers, byte[] data, Bundle bundle) {
        this.headers = headers;
        this.data = data;
        this.bundle = bundle;
    }

    public static Param obtain(final Map<String, String> headers, final byte[] data,
            Bundle bundle) {
        BusUtil.checkNull(headers, "headers can not be null");
        return new Param(headers, data, bundle);
    }

    public Param(Parcel source) {
        // The header count comes first; with a count of 2, two key/value string pairs are read
        // before the byte array and the Bundle.
        int htl = source.readInt();
        this.headers = new HashMap<>(htl);
        for (int refs = 0; refs < htl; ++refs) {
            String key = source.readString();
            String val = source.readString();
            this.headers.put(key, val);
        }
        // Gives null when writeByteArray was given null, so a request without a body round-trips
        // as null data.
        this.data = source.createByteArray();
        this.bundle = source.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    public byte[] getData() {
        return this.data;
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    /**
     * Decodes the stored bytes as a Parcelable of the given class through ParcelHelp; clz must not
     * be null.
     */
    public Parcelable getParcelData(Class clz) {
        BusUtil.checkNull(clz, "Class can not be null");
        return ParcelHelp.getParcelable(clz, this.data);
    }

    public String getStringData() {
        // Decodes the bytes with the platform default charset.
        return this.data == null ? null : new String(this.data);
    }

    /**
     * writeToParcel reads headers.size(), so it must not run after this.
     */
    public void recycle() {
        this.headers = null;
        this.data = null;
        this.bundle = null;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public String toString() {
        // data prints as an array reference, not as its contents.
        return "{headers=" + headers + ", data=" + data + ", bundle=" + bundle + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.headers.size());

        Iterator itr = this.headers.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry header = (Map.Entry) itr.next();
            dest.writeString((String) header.getKey());
            dest.writeString((String) header.getValue());
        }

        dest.writeByteArray(this.data);
        dest.writeBundle(this.bundle);
    }
}

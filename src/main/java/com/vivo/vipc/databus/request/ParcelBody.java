/*
 * Wraps a Parcelable as a bus body by parcelling it once, at creation. data() then returns that
 * same byte array on every call, without marshalling again.
 */
package com.vivo.vipc.databus.request;

import android.os.Parcelable;

import com.vivo.vipc.databus.interfaces.Body;
import com.vivo.vipc.databus.utils.ParcelHelp;

/**
 * A Parcelable body, carried as its parcel's bytes.
 */
public class ParcelBody implements Body {
    private final byte[] data;

    private ParcelBody(Parcelable parcelable) {
        this.data = ParcelHelp.parcelData(parcelable);
    }

    public static ParcelBody create(Parcelable parcelable) {
        return new ParcelBody(parcelable);
    }

    @Override
    public byte[] data() {
        return this.data;
    }
}

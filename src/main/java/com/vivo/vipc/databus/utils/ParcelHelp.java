/*
 * Marshals a Parcelable to raw bytes through a pooled Parcel, and rebuilds one by reading the
 * class's static CREATOR field through reflection. Each Parcel is recycled in a finally block,
 * whether the work succeeds or throws.
 */
package com.vivo.vipc.databus.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into bytes and back, through its class's CREATOR.
 */
public final class ParcelHelp {
    private ParcelHelp() {
    }

    public static byte[] parcelData(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Null data, or a class without a CREATOR, gives null.
     */
    public static Parcelable getParcelable(Class clz, byte[] data) {
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // Rewinds after unmarshall, which leaves the position at the end of the data;
            // otherwise createFromParcel would start reading past the last byte.
            parcel.setDataPosition(0);
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) clz.getField("CREATOR").get(null);
            return (Parcelable) creator.createFromParcel(parcel);
        } catch (ReflectiveOperationException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }
}

/*
 * Converts Parcelables to raw bytes and back for the bus's storages. Each call takes a Parcel from
 * the pool and recycles it on every path, including failures.
 */
package com.vivo.vipc.databus.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.vipc.internal.log.VipcLogger;

/** Parcelables to bytes and back (through the class's CREATOR), for the bus's storages. */
public class ParcelHelp {
    private static final String TAG = "ParcelHelp";

    public static byte[] parcelData(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            // The bytes are taken before the finally block recycles the Parcel.
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static Parcelable getParcelable(Class clazz, byte[] data) {
        // Null data gives null without taking a Parcel.
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data; without rewinding, every read
            // would start past it.
            parcel.setDataPosition(0);
            // CREATOR is a static field, hence get(null). A class without one throws
            // NoSuchFieldException, which the catch below turns into a logged null.
            Parcelable.Creator creator = (Parcelable.Creator) clazz.getField("CREATOR").get(null);
            return (Parcelable) creator.createFromParcel(parcel);
        } catch (Exception e) {
            VipcLogger.error(TAG, "getParcelable " + clazz + ": " + e);
            return null;
        } finally {
            parcel.recycle();
        }
    }
}

/*
 * Carries an integer-to-string map and an extras Bundle through a Parcel. writeToParcel writes the
 * map and then the bundle, and the Parcel constructor reads them back in that same order, so the
 * two must be changed together.
 */
package com.evmerel.launcher2.event;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 用于事件传递HashMap类型
 */
public final class WidgetColorParams implements Parcelable {
    public HashMap<Integer, String> colorMap;
    public Bundle extras;

    public WidgetColorParams(Parcel source) {
        colorMap = source.readHashMap(HashMap.class.getClassLoader());
        extras = source.readBundle(Bundle.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(colorMap);
        dest.writeBundle(extras);
    }

    /**
     * Rebuilds each instance through the Parcel constructor; newArray gives an array of the
     * requested size whose slots are all null.
     */
    public static final Creator<WidgetColorParams> CREATOR = new Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return new WidgetColorParams(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new WidgetColorParams[size];
        }

    };
}

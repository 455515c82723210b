/*
 * Parcelable holder for a map of integers to strings plus a Bundle, rebuilt from a Parcel through
 * CREATOR.
 */
package com.evmerel.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public final class WidgetState implements Parcelable {
    public Bundle bundle;
    public HashMap<Integer, String> states;
    public static final Creator<WidgetState> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new WidgetState(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new WidgetState[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The write order, map then bundle, must match the read order in the Parcel constructor,
        // or each value would be read from the other's data.
        parcel.writeMap(this.states);
        parcel.writeBundle(this.bundle);
    }

    public WidgetState(Parcel parcel) {
        this.states = parcel.readHashMap(HashMap.class.getClassLoader());
        this.bundle = parcel.readBundle(Bundle.class.getClassLoader());
    }
}

/*
 * Saved view state that writes three floats, a list and one boolean after the superclass state, in
 * the order b, c, d, e, f. The parcel constructor reads them back in that same order, so the two
 * methods must change together.
 */
package com.google.android.material.slider;

import content.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;

public final class b_2 extends View.BaseSavedState {
    public static final Parcelable.Creator<b_2> CREATOR = new ParcelableCreator(16);
    public float b;
    public float c;
    public ArrayList d;
    public float e;
    public boolean f;

    public b_2(Parcelable superState) {
        super(superState);
    }

    public b_2(Parcel source) {
        super(source);
        b = source.readFloat();
        c = source.readFloat();
        d = new ArrayList();
        source.readList(d, Float.class.getClassLoader());
        e = source.readFloat();
        // The boolean travels as a one-element array, so the array written must also have length
        // one for this read to match.
        boolean[] values = new boolean[1];
        source.readBooleanArray(values);
        f = values[0];
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(b);
        dest.writeFloat(c);
        dest.writeList(d);
        dest.writeFloat(e);
        dest.writeBooleanArray(new boolean[]{f});
    }
}

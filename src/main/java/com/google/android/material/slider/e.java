/*
 * Saved state that nests a b_2 as its superstate and adds one float and one int. The parcel
 * constructor reads the nested state first and then b and c, matching writeToParcel, where the
 * superclass writes the nested state first.
 */
package com.google.android.material.slider;

import content.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

public final class e extends AbsSavedState {
    public int c;
    public float b;
    public static final Parcelable.Creator<e> CREATOR = new ParcelableCreator(17);

    public e(b_2 superState) {
        super(superState);
    }

    public e(Parcel source) {
        super(source.readParcelable(e.class.getClassLoader()));
        this.b = source.readFloat();
        this.c = source.readInt();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.b);
        dest.writeInt(this.c);
    }
}

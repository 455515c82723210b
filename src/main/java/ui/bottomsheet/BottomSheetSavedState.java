/*
 * Keeps five bottom-sheet values across a parcel round trip. One constructor copies them from a
 * BottomSheetBehavior, writeToParcel writes them after the superclass data, and the parcel
 * constructor reads them back in that same order.
 */
package ui.bottomsheet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import creator.ParcelCreator;
import savedstate.SavedStateBase;

public final class BottomSheetSavedState extends SavedStateBase {
    public static final Parcelable.Creator<BottomSheetSavedState> CREATOR = new ParcelCreator(14);

    public final int state;
    public final int peekHeight;
    public final boolean hideable;
    public final boolean skipCollapsed;

    public final boolean draggable;

    /**
     * Reads the superclass data first, then five ints in exactly the order writeToParcel writes
     * them; a boolean comes back true only when its int is 1.
     */
    public BottomSheetSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        this.state = source.readInt();
        this.peekHeight = source.readInt();
        this.hideable = source.readInt() == 1;
        this.skipCollapsed = source.readInt() == 1;
        this.draggable = source.readInt() == 1;
    }

    public BottomSheetSavedState(BottomSheetBehavior bottomSheetBehavior) {
        // EMPTY_STATE means no parent saved state is carried, and the five values are copied
        // straight from the behavior's fields.
        super(AbsSavedState.EMPTY_STATE);
        this.state = bottomSheetBehavior.L;
        this.peekHeight = bottomSheetBehavior.e;
        this.hideable = bottomSheetBehavior.b;
        this.skipCollapsed = bottomSheetBehavior.I;
        this.draggable = bottomSheetBehavior.J;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first because the parcel constructor calls super before reading;
        // changing this order or the int order below breaks restoring.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.state);
        dest.writeInt(this.peekHeight);
        dest.writeInt(this.hideable ? 1 : 0);
        dest.writeInt(this.skipCollapsed ? 1 : 0);
        dest.writeInt(this.draggable ? 1 : 0);
    }
}

/*
 * Wraps another CornerSize and adds a fixed offset to whatever it computes, never returning less
 * than zero. The constructor collapses nested instances into one, so getCornerSize makes a single
 * call to the wrapped size, and equality compares that inner size and the summed offset.
 */
package ui.shape;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.Arrays;

/** A corner size which adds a fixed size to another CornerSize instance. */
public final class AddedCornerSize implements CornerSize {
  public final CornerSize corner;
  public final float offset;

  public AddedCornerSize(float offset, @NonNull CornerSize corner) {
    // Walks down any chain of AddedCornerSize, summing offsets, so the stored corner is never
    // itself an AddedCornerSize. Example: offset 2 over an AddedCornerSize of offset 3 around
    // corner C stores C with offset 5.
    while (corner instanceof AddedCornerSize) {
      AddedCornerSize added = (AddedCornerSize) corner;
      corner = added.corner;
      offset += added.offset;
    }
    this.corner = corner;
    this.offset = offset;
  }

  @Override
  public float getCornerSize(@NonNull RectF bounds) {
    // Clamped at 0: if the wrapped size gives 1 and the offset is -4, the result is max(0, -3) =
    // 0.
    return Math.max(0, corner.getCornerSize(bounds) + offset);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AddedCornerSize)) {
      return false;
    }

    AddedCornerSize that = (AddedCornerSize) o;

    return corner.equals(that.corner) && offset == that.offset;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {corner, offset});
  }
}

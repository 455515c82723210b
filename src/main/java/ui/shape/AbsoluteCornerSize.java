/*
 * Returns the stored size unchanged for any bounds, so the corner does not grow or shrink with the
 * shape. Equality compares the stored float with ==, and hashCode hashes it boxed in a one-element
 * array, so instances with the same size hash alike.
 */
package ui.shape;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.Arrays;

/** A corner size which returns a fixed size when {@link #getCornerSize(RectF)} is called. */
public final class AbsoluteCornerSize implements CornerSize {
  public final float size;

  public AbsoluteCornerSize(float size) {
    this.size = size;
  }

  @Override
  public float getCornerSize(@NonNull RectF bounds) {
    return size;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AbsoluteCornerSize)) {
      return false;
    }

    AbsoluteCornerSize that = (AbsoluteCornerSize) o;

    return size == that.size;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {size});
  }
}

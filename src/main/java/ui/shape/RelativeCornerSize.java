package ui.shape;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * A corner size which returns a fixed size, clamped to half of the smaller side of the bounds,
 * when {@link #getCornerSize(RectF)} is called.
 */
public final class RelativeCornerSize implements CornerSize {
  /**
   * Used as a length in the units of the bounds, not as a fraction.
   */
  public final float percent;

  public RelativeCornerSize(float percent) {
    this.percent = percent;
  }

  /** 返回基于矩形的绝对圆角大小。 */
  @Override
  public float getCornerSize(@NonNull RectF bounds) {
    // For example, bounds of 100x40 give min(50, 20) = 20. A percent of 30 then returns 20, and a
    // percent of 12 returns 12.
    float minDimen = Math.min(bounds.width() / 2, bounds.height() / 2);
    return Math.min(percent, minDimen); // 圆角大小不能比较小边的二分一要大
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof RelativeCornerSize)) {
      return false;
    }

    RelativeCornerSize that = (RelativeCornerSize) o;

    return percent == that.percent;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {percent});
  }
}

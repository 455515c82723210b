/*
 * Resets the pointer state at (0, s) with angles 180 and 90, then adds a line to (s, 0), where s
 * is edgeSize times pointerOffset.
 */
package ui.shape;

import androidx.annotation.NonNull;

public final class EdgeTreatment extends reflect.w_2 {
  @Override
  public void r(
      @NonNull PointerState bounds, float edgeSize, float pointerOffset) {
    bounds.reset(0, edgeSize * pointerOffset, 180, 90);
    // sin 90° is 1 and sin 0° is 0, so for edgeSize 10 and offset 0.5 the line goes to (5, 0).
    double sin = Math.sin(Math.toRadians(90));
    float pointerOffsetX = (float) (sin * pointerOffset * edgeSize);
    double sin2 = Math.sin(Math.toRadians(0));
    float pointerOffsetY = (float) (sin2 * pointerOffset * edgeSize);
    bounds.lineTo(pointerOffsetX, pointerOffsetY);
  }
}

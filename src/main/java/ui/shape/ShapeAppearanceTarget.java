/*
 * Declares the single method that hands an implementer its ShapeAppearanceModel.
 */
package ui.shape;

import androidx.annotation.NonNull;

/**
 * 圆角接口 接口
 */
public interface ShapeAppearanceTarget {
  void setShapeAppearanceModel(@NonNull ShapeAppearanceModel shapeAppearanceModel);
}

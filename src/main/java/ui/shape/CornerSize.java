package ui.shape;

import android.graphics.RectF;

import androidx.annotation.NonNull;

/** 用于计算圆角大小的描述。 */
public interface CornerSize {

  // 基于矩形的绝对圆角大小。
  float getCornerSize(@NonNull RectF bounds);
}

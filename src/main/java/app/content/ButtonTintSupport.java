package app.content;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/** Gives access to a button's tint list and tint mode. */
public interface ButtonTintSupport {
  /**
   * Only the tint list can be read back; the mode has no getter.
   */
  ColorStateList getSupportButtonTintList();

  void setSupportButtonTintList(ColorStateList tint);

  void setSupportButtonTintMode(PorterDuff.Mode tintMode);
}

/*
 * Holds the values a MaterialShapeDrawable draws with (shape, colours, tint, scales, alpha,
 * elevation, shadow and paint style) as a Drawable.ConstantState, so drawables made from one state
 * start from the same settings. The copy constructor duplicates a state, and newDrawable creates a
 * drawable on this state marked as needing an update.
 */
package ui.shape;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.elevation.ElevationOverlayProvider;

public class ShapeDrawableState extends Drawable.ConstantState {
  @NonNull
  public ShapeAppearanceModel shapeAppearance;
  @Nullable public ElevationOverlayProvider elevationOverlay;
  @Dimension public float scaleZ;
  @Nullable public ColorStateList fillColor = null;
  @Nullable public ColorStateList strokeColor = null;
  @Nullable public ColorStateList tintList = null;
  public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
  @Nullable public Rect padding = null;
  /**
   * Both scales start at 1 and alpha at 255, the fully opaque value.
   */
  public float fillScale = 1f;
  public float strokeScale = 1f;
  public int alpha = 255;

  public float elevation = 0f;
  public float translationZ = 0f;
  @Dimension public int shadowRadius = 0;
  public int shadowColor = 0;

  public Paint.Style paintStyle = Paint.Style.FILL_AND_STROKE;

  public ShapeDrawableState(@NonNull ShapeAppearanceModel shapeAppearanceModel) {
    this.shapeAppearance = shapeAppearanceModel;
    elevationOverlay = null;
  }

  /**
   * Copies every field: colour lists, the overlay provider and the shape model are shared by
   * reference, while padding gets its own Rect so changing one state's padding leaves the other's
   * alone; a null padding stays null.
   */
  public ShapeDrawableState(@NonNull ShapeDrawableState orig) {
    shapeAppearance = orig.shapeAppearance;
    elevationOverlay = orig.elevationOverlay;
    scaleZ = orig.scaleZ;
    fillColor = orig.fillColor;
    strokeColor = orig.strokeColor;
    tintMode = orig.tintMode;
    tintList = orig.tintList;
    alpha = orig.alpha;
    fillScale = orig.fillScale;
    shadowColor = orig.shadowColor;
    strokeScale = orig.strokeScale;
    elevation = orig.elevation;
    translationZ = orig.translationZ;
    shadowRadius = orig.shadowRadius;
    paintStyle = orig.paintStyle;

    if (orig.padding != null) {
      padding = new Rect(orig.padding);
    }
  }

  @NonNull
  @Override
  public Drawable newDrawable() {
    MaterialShapeDrawable drawable = new MaterialShapeDrawable(this);
    drawable.needsUpdate = true;
    return drawable;
  }

  @Override
  public int getChangingConfigurations() {
    // Returning 0 reports that no configuration change affects this state.
    return 0;
  }
}

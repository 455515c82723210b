/*
 * Adds tick marks to an AppCompatSeekBar on top of ProgressBarHelper. applyAttributes reads the
 * thumb, the tick-mark drawable, and its tint and tint mode from styled attributes.
 * updateTickMarkTint applies any declared tint to a mutated drawable, and drawTickMarks paints
 * that drawable at even spacing across the content width. The tick-mark fields carry state between
 * these calls.
 */
package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.R;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.view.T_2;

import compat.DrawableDirection;
import compat.DrawableTint;
import res.TintedAttributes;

public final class SeekBarHelper extends ProgressBarHelper {
    public Drawable tickMarkDrawable;
    public ColorStateList tickMarkTintList = null;
    public PorterDuff.Mode tickMarkTintMode = null;
    /**
     * Set only when the attribute was present, so updateTickMarkTint leaves the drawable untinted
     * unless a tint or mode was declared.
     */
    public boolean hasTickMarkTint = false;
    public boolean hasTickMarkTintMode = false;
    public final AppCompatSeekBar seekBar;

    public SeekBarHelper(AppCompatSeekBar appCompatSeekBar) {
        super(appCompatSeekBar);
        this.seekBar = appCompatSeekBar;
    }

    @Override
    public final void applyAttributes(AttributeSet attributeSet, int i) {
        super.applyAttributes(attributeSet, i);
        AppCompatSeekBar appCompatSeekBar = this.seekBar;
        Context context = appCompatSeekBar.getContext();
        int[] styleable = R.styleable.AppCompatSeekBar;
        TintedAttributes attributes = TintedAttributes.obtain(context, attributeSet, styleable, i);
        T_2.j(appCompatSeekBar, appCompatSeekBar.getContext(), styleable, attributeSet, (TypedArray) attributes.wrapped, i);
        // The thumb is replaced only when the attribute resolves to a drawable; otherwise the bar
        // keeps its current thumb.
        Drawable thumb = attributes.getDrawableIfKnown(R.styleable.AppCompatSeekBar_android_thumb);
        if (thumb != null) {
            appCompatSeekBar.setThumb(thumb);
        }
        Drawable drawable = this.tickMarkDrawable;
        Drawable tickMark = attributes.getDrawable(R.styleable.AppCompatSeekBar_tickMark);
        // The old tick mark drops its callback so it can no longer invalidate this bar once
        // replaced.
        if (drawable != null) {
            drawable.setCallback(null);
        }
        this.tickMarkDrawable = tickMark;
        if (tickMark != null) {
            // The new drawable gets the bar as its callback, plus the bar's layout direction and
            // its current drawable state, before tinting.
            tickMark.setCallback(appCompatSeekBar);
            DrawableDirection.applyLayoutDirection(tickMark, appCompatSeekBar.getLayoutDirection());
            if (tickMark.isStateful()) {
                tickMark.setState(appCompatSeekBar.getDrawableState());
            }
            // This pass uses the tint fields as they stood before this call; the final
            // updateTickMarkTint applies the tint read below.
            updateTickMarkTint();
        }
        appCompatSeekBar.invalidate();
        TypedArray typedArray = (TypedArray) attributes.wrapped;
        int tintModeIndex = R.styleable.AppCompatSeekBar_tickMarkTintMode;
        // Absent attributes keep the current tint mode, tint list and flags. The current mode is
        // also passed to parseTintMode as its fallback.
        if (typedArray.hasValue(tintModeIndex)) {
            this.tickMarkTintMode = TintModeUtils.parseTintMode(typedArray.getInt(tintModeIndex, -1), this.tickMarkTintMode);
            this.hasTickMarkTintMode = true;
        }
        int tintIndex = R.styleable.AppCompatSeekBar_tickMarkTint;
        if (typedArray.hasValue(tintIndex)) {
            this.tickMarkTintList = attributes.getColorStateList(tintIndex);
            this.hasTickMarkTint = true;
        }
        attributes.recycle();
        updateTickMarkTint();
    }

    public final void updateTickMarkTint() {
        Drawable drawable = this.tickMarkDrawable;
        if (drawable == null) {
            return;
        }
        if (this.hasTickMarkTint || this.hasTickMarkTintMode) {
            // mutate() gives this drawable its own state, so the tint does not reach other
            // drawables loaded from the same resource.
            Drawable mutated = drawable.mutate();
            this.tickMarkDrawable = mutated;
            if (this.hasTickMarkTint) {
                DrawableTint.applyTintList(mutated, this.tickMarkTintList);
            }
            if (this.hasTickMarkTintMode) {
                DrawableTint.applyTintMode(this.tickMarkDrawable, this.tickMarkTintMode);
            }
            // State is applied again after tinting so that a state-dependent tint matches the bar.
            if (this.tickMarkDrawable.isStateful()) {
                this.tickMarkDrawable.setState(this.seekBar.getDrawableState());
            }
        }
    }

    public final void drawTickMarks(Canvas canvas) {
        int halfWidth;
        if (this.tickMarkDrawable != null) {
            AppCompatSeekBar appCompatSeekBar = this.seekBar;
            int max = appCompatSeekBar.getMax();
            // With max 0 or 1, nothing is drawn.
            if (max > 1) {
                int intrinsicWidth = this.tickMarkDrawable.getIntrinsicWidth();
                int intrinsicHeight = this.tickMarkDrawable.getIntrinsicHeight();
                int halfHeight = 1;
                // A negative intrinsic size means none, and a half-size of 1 is used then. Integer
                // halving rounds down, so width 5 gives bounds -2..2.
                if (intrinsicWidth >= 0) {
                    halfWidth = intrinsicWidth / 2;
                } else {
                    halfWidth = 1;
                }
                if (intrinsicHeight >= 0) {
                    halfHeight = intrinsicHeight / 2;
                }
                this.tickMarkDrawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
                // The content width is split into max gaps, and max + 1 marks are drawn. Example:
                // width 220, padding 10 and 10, max 4 give spacing 50 and marks at x 10, 60, 110,
                // 160 and 210, vertically centered.
                float spacing = (float) ((appCompatSeekBar.getWidth() - appCompatSeekBar.getPaddingLeft()) - appCompatSeekBar.getPaddingRight()) / max;
                int save = canvas.save();
                canvas.translate(appCompatSeekBar.getPaddingLeft(), appCompatSeekBar.getHeight() / 2);
                for (int tick = 0; tick <= max; tick++) {
                    this.tickMarkDrawable.draw(canvas);
                    canvas.translate(spacing, 0.0f);
                }
                canvas.restoreToCount(save);
            }
        }
    }
}

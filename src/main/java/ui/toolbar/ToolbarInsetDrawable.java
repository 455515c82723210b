/*
 * Wraps a GradientDrawable so it is drawn centred inside its host View rather than filling it.
 * When bounds change, updateBounds measures the host, or for a TextView its summed line extent,
 * and shifts that size by insetPadding. It then centres the result in the view, clips it to the
 * view and stores it as this drawable's bounds. getPadding combines originPadding with
 * insetPadding, and applyTint recolours the wrapped shape according to shapeType.
 */
package ui.toolbar;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torviria.core.utils.LogUtils;

import java.util.Locale;

/**
 * @brief: InsetDrawable 适配
 */
public final class ToolbarInsetDrawable extends InsetDrawable {
    public static final int NO_TYPE = 0;
    public final int shapeType;
    public final Rect originPadding = new Rect();
    public final Rect insetPadding = new Rect();

    public final int gravity = Gravity.CENTER;

    /**
     * The InsetDrawable inset is 0 because all offsetting is done by updateBounds; Rect.set copies
     * the values, so later edits to the caller's Rect have no effect here.
     */
    public ToolbarInsetDrawable(GradientDrawable drawable, Rect padding, int type) {
        super(drawable, 0);
        insetPadding.set(padding);
        shapeType = type;
    }

    /**
     * Null drawables and non-gradient children are ignored; mutate keeps the tint from reaching
     * other drawables that share the same state.
     */
    public static void applyTint(ToolbarInsetDrawable drawable, ColorStateList tint) {
        if (drawable != null && drawable.getDrawable() instanceof GradientDrawable) {
            GradientDrawable d = (GradientDrawable) drawable.getDrawable();
            d.mutate();
            d.setTintList(tint);
            d.setTintMode(PorterDuff.Mode.SRC_IN);
            if (drawable.shapeType == 3) {
                d.setStroke(0,0);
            } else if (drawable.shapeType == 2) {
                d.setColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Does nothing unless the callback is a View, since both rectangles below stay null otherwise.
     */
    public void updateBounds() {
        final Callback callback = getCallback();
        // 获取本身的宽高，获取anchorView
        Rect drawableBounds = null;
        if (callback instanceof View) {
            View view = (View)callback;
            drawableBounds = new Rect(0, 0, (view.getRight() - view.getLeft()), (view.getBottom() - view.getTop()));
        }

        final Callback callback1 = getCallback();
        Rect anchorViewBounds = null;
        if (callback1 instanceof View) {
            View view = (View)callback1;
            int width = view.getRight() - view.getLeft();
            int height = view.getBottom() - view.getTop();
            // A TextView with zero lines gives a 0x0 anchor.
            if (view instanceof TextView) {
                TextView textView = (TextView)view;

                Rect lineBounds = new Rect();
                int lineCount = textView.getLineCount();
                int lineHeight = textView.getLineHeight();
                int maxWidth = 0;
                int reqHeight = 0;
                // 寻找每行的最终宽高
                for (int i = 0; i < lineCount; i ++) {
                    textView.getLineBounds(i, lineBounds);
                    maxWidth = Math.max(lineBounds.width(), maxWidth);//取最大值
                    // 累加每行的高度
                    reqHeight += lineHeight;
                }
                width = Math.min(maxWidth, width);
                height = Math.min(reqHeight, height);

                anchorViewBounds = new Rect(0, 0, width, height);
            } else {
                anchorViewBounds = new Rect(0, 0, width, height);
            }
        }

        final Rect mOldBounds = getBounds();
        if (drawableBounds != null && anchorViewBounds != null) {
            // Adding the padding to every edge changes the width by right minus left and the
            // height by bottom minus top: padding (4,0,12,6) turns 120x80 into 128x86.
            anchorViewBounds.left += insetPadding.left;
            anchorViewBounds.top += insetPadding.top;
            anchorViewBounds.right += insetPadding.right;
            anchorViewBounds.bottom += insetPadding.bottom;

            final Rect bounds = new Rect();
            {
                final int mWidth = anchorViewBounds.width();
                final int mHeight = anchorViewBounds.height();
                int layoutDirection = getLayoutDirection();

                // Centring 128x86 in (0,0,200,100) yields (36,7,164,93).
                Gravity.apply(gravity, mWidth, mHeight, drawableBounds, bounds, layoutDirection);

                bounds.offset(0,0);

                Rect tmp = new Rect();
                // Clips to the view when the size exceeds it; if there is no overlap, the
                // unclipped rectangle is kept.
                if (tmp.setIntersect(drawableBounds, bounds)) {
                    bounds.set(tmp);
                }
            }
            final Rect newBounds = new Rect(bounds);
            final boolean changedBounds = mOldBounds.left != newBounds.left
                    || mOldBounds.top != newBounds.top
                    || mOldBounds.right != newBounds.right
                    || mOldBounds.bottom != newBounds.bottom;
            // setBounds runs only on a real change, which stops the recursion from onBoundsChange.
            if (changedBounds) {
                setBounds(newBounds);
                if (!mOldBounds.isEmpty()) {
                    invalidateSelf();
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {

        // Draws only the wrapped drawable, without InsetDrawable's own inset handling.
        if (getDrawable() == null) {
            return;
        }

        getDrawable().draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    @Override
    public int getLayoutDirection() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.left = originPadding.left - insetPadding.left;
        padding.right = originPadding.right + insetPadding.right;
        padding.top = 0;
        padding.bottom = 0;

        LogUtils.debug("VToolbarInsetDrwable", "getPadding: viewGropOriginPadding = " + originPadding + ";insetPadding = " + insetPadding + ";padding = " + padding);
        return (insetPadding.left | insetPadding.right | insetPadding.top | insetPadding.bottom) != 0;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        LogUtils.info("VToolbarInsetDrwable", "onBoundsChange: rect0 = " + bounds + ";rect1 = " + getBounds());

        updateBounds();

        if (getDrawable() != null) {
            getDrawable().setBounds(bounds);
        }
    }
}

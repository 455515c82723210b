/*
 * A LinearLayout that erases a rounded-rectangle area of its own drawing, leaving a transparent
 * hole. Callers place the hole with setRectBounds, and onDraw clears it with a CLEAR-mode paint
 * and an 8 dp corner radius. The hole is cut after the background is drawn and before the children
 * are, so children still draw over it. The rectangle starts empty, so nothing is cleared until
 * bounds are set.
 */
package com.vivo.healthcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vivo.healthcode.Utils.LogUtils;
import com.vivo.healthcode.util.DimensionUtils;

public class VivoLinearLayout extends LinearLayout {
    /**
     * Reused for every bounds change and stays empty until setRectBounds is called.
     */
    private final RectF rect = new RectF();
    private float radius;
    private Paint paint;

    public VivoLinearLayout(Context context) {
        super(context);
        initPaint();
    }

    public VivoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VivoLinearLayout(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public VivoLinearLayout(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        // The corner radius is fixed at 8 dp, converted to pixels for this screen's density.
        radius = DimensionUtils.dpToPx(getContext(), 8.0F);
        // Flag value 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded corners of the hole.
        paint = new Paint(1);
        // CLEAR sets the pixels under the shape to fully transparent instead of painting a colour.
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(xfermode);
        paint.setAntiAlias(true);
    }

    /**
     * Bounds are in this view's own coordinates. invalidate redraws the hole, and forceLayout with
     * requestLayout makes the view go through a new layout pass as well.
     */
    public final void setRectBounds(float left, float top, float right, float bottom) {
        LogUtils.d("VivoLinearLayout", "setData left:" + left + ",top:" + top + ",right:" + right + ",bottom:" + bottom);
        rect.setEmpty();
        rect.set(left, top, right, bottom);
        invalidate();
        forceLayout();
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Clears the rectangle in what is already drawn, which is the background. Children come
        // later in dispatchDraw and are not erased.
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.restore();
        super.onDraw(canvas);
    }
}

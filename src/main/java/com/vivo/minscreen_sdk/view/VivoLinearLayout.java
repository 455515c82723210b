/*
 * Paints a rounded rectangle from the stored RectF and corner radius with an anti-aliased paint,
 * then lets LinearLayout draw its own content on top. The canvas state is saved and restored
 * around the shape, so drawing it leaves no lasting change to the canvas.
 */
package com.vivo.minscreen_sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.graphics.RectF;
import android.widget.LinearLayout;

/**
 * 绘制圆角矩形背景的LinearLayout
 */
public class VivoLinearLayout extends LinearLayout {
    private RectF rect = new RectF();
    private float cornerRadius;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        canvas.restore();
        super.onDraw(canvas);
    }

    public VivoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A rectangle drawable that, once given text and a paint, draws that text at (20, 20) before its
 * own GradientDrawable content, so its stroke is painted over the label.
 */
package com.torviria.core.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

public final class DebugBadgeDrawable extends GradientDrawable {
    public String text;
    public Paint paint;
    public int color;

    @Override
    public final void draw(Canvas canvas) {
        // 有文字且已设置画笔时，在左上角绘制标记文字
        if (!TextUtils.isEmpty(text) && paint != null) {
            canvas.drawText(text, 20, 20, paint);
        }
        super.draw(canvas);
    }
}

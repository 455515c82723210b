/*
 * Draws a TextView's text itself and justifies it, using the line breaks that TextView already
 * computed in its Layout. Every line except the last is drawn one character at a time with equal
 * extra gaps, so it ends at the right padding. Lines ending in a newline and single-character
 * lines are drawn as they are. Non-String text, and any exception while drawing, fall back to the
 * normal TextView drawing. setTextColor is overridden because the drawing uses getPaint()
 * directly.
 */
package com.vivo.healthcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vivo.healthcode.Utils.LogUtils;

/**
 * 自定义TextView，逐字绘制并两端对齐每一行
 */
public class HealthCodeTextView extends AppCompatTextView {

    public HealthCodeTextView(Context context) {
        super(context, null);
    }

    public HealthCodeTextView(Context context,
                              AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HealthCodeTextView(Context context,
                              AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reapplies the colour resolved from attributes so that the override below copies it into
        // the paint used by onDraw.
        setTextColor(getCurrentTextColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            CharSequence text = getText();
            // Styled text such as a Spanned is not a String, so it keeps the normal drawing with
            // its spans.
            if (!(text instanceof String)) {
                super.onDraw(canvas);
                LogUtils.d("HealthCodeTextView", "content is not String!");
                return;
            }
            String content = (String) text;
            Layout layout = getLayout();
            // With empty text, or before the first layout pass, nothing is drawn at all.
            if (TextUtils.isEmpty(content) || null == layout) {
                LogUtils.d("HealthCodeTextView", "input is null");
                return;
            }
            int line = layout.getLineCount();
            for (int i = 0; i < line; i++) {
                int left = getPaddingLeft();
                // drawText takes a baseline y, so the layout's baseline for the line is offset by
                // the top padding.
                int top = getPaddingTop() + layout.getLineBaseline(i);
                int right = getPaddingRight();
                int start = layout.getLineStart(i);
                int end = layout.getLineEnd(i);
                String lineContentTmp;
                // The last line is left-aligned and not stretched, as is usual for justified text.
                if (i == (layout.getLineCount() - 1)) {
                    lineContentTmp = content.substring(start);
                    canvas.drawText(lineContentTmp, left, top, getPaint());
                    continue;
                }
                lineContentTmp = content.substring(start, end);
                // The line's natural width at its normal spacing; the extra space is shared out
                // from what is left after this.
                float width = StaticLayout.getDesiredWidth(content, start, end, getPaint());
                float currentX = left;
                float currentY = top;
                if (lineContentTmp.length() > 0) {
                    //判断是否有换行符
                    boolean hasCR = lineContentTmp.charAt(lineContentTmp.length() - 1) == '\n';
                    // A line that ends a paragraph, or holds only one character, has no gaps to
                    // widen.
                    if (hasCR || lineContentTmp.length() - 1 == 0) {
                        //带有换行符或只有一个字符
                        canvas.drawText(lineContentTmp, currentX, currentY, getPaint());
                        continue;
                    }
                    //无换行符
                    float extFavingBlank = (getMeasuredWidth() - width - left - right) / (lineContentTmp.length() - 1);
                    for (int j = 0; j < lineContentTmp.length(); j++) {
                        String mean = String.valueOf(lineContentTmp.charAt(j));
                        float singleWordWidth = StaticLayout.getDesiredWidth(mean, getPaint());
                        canvas.drawText(mean, currentX, currentY, getPaint());
                        // Each character advances x by its own width plus the shared gap, so the
                        // last character ends near the right padding.
                        currentX += singleWordWidth + extFavingBlank;
                    }
                }
            }
        } catch (Exception ex) {
            // Falls back to normal drawing so that the text still shows when the custom drawing
            // fails.
            LogUtils.d("HealthCodeTextView", "HealthCodeTextView has throw exception :" + ex.getMessage());
            super.onDraw(canvas);
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Keeps the paint in step with the text colour, because onDraw draws through getPaint()
        // rather than through TextView's own colour handling.
        getPaint().setColor(color);
    }
}

/*
 * A RelativeLayout that keeps a frame rectangle plus four handle dots centred on the midpoints of
 * its top, left, right and bottom edges. setFrame recomputes all five bounds, and
 * setScaleTouchObjVisible shows or hides them together.
 */
package com.vivo.minscreen_sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FrameContainer extends RelativeLayout {

    private int dotRadius;

    private Dot scaleTouchObj = new Dot();

    private Dot[] dots = {new Dot(), new Dot(), new Dot(), new Dot()};

    /**
     * Holds the same Rect object as scaleTouchObj.bounds, so it follows every later setFrame.
     */
    private Rect currentRect;

    public FrameContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getDotR() {
        return dotRadius;
    }

    public final void setFrame(RectF rectF, boolean shouldInvalidate) {
        // Float edges are truncated to int pixels; each dot then becomes a square of side 2 * dotR
        // centred on an edge midpoint.
        scaleTouchObj.bounds.left = (int) rectF.left;
        scaleTouchObj.bounds.right = (int) rectF.right;
        scaleTouchObj.bounds.top = (int) rectF.top;
        scaleTouchObj.bounds.bottom = (int) rectF.bottom;

        Rect rect = scaleTouchObj.bounds;
        currentRect = rect;
        // Example with frame 100,200,500,900 and dotR 20: the top dot spans 280..320 by 180..220
        // and the left dot 80..120 by 530..570. The right dot spans 480..520 on the same rows, and
        // the bottom dot 280..320 by 880..920.
        int dotR = getDotR();

        //中上
        dots[0].bounds.left = (rect.left + (rect.width() / 2)) - dotR;
        dots[0].bounds.right = dots[0].bounds.left + (dotR * 2);
        dots[0].bounds.top = rect.top - dotR;
        dots[0].bounds.bottom = rect.top + dotR;

        //左中
        dots[1].bounds.left = rect.left - dotR;
        dots[1].bounds.right = dots[1].bounds.left + (dotR * 2);
        dots[1].bounds.top = (rect.top + (rect.height() / 2)) - dotR;
        dots[1].bounds.bottom = dots[1].bounds.top + (dotR * 2);

        //右中
        dots[2].bounds.left = rect.right - dotR;
        dots[2].bounds.right = rect.right + dotR;
        dots[2].bounds.top = dots[1].bounds.top;
        dots[2].bounds.bottom = dots[1].bounds.bottom;

        //中下
        dots[3].bounds.left = dots[0].bounds.left;
        dots[3].bounds.right = dots[0].bounds.right;
        // Shifting the top dot down by the frame height centres this dot on the bottom edge while
        // reusing the top dot's x range.
        dots[3].bounds.top = dots[0].bounds.top + rect.height();
        dots[3].bounds.bottom = dots[3].bounds.top + (dotR * 2);
        if (shouldInvalidate) {
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void setScaleTouchObjVisible(boolean visible) {
        scaleTouchObj.visible = visible;
        for (int i = 0; i < 4; i++) {
            dots[i].visible = visible;
        }
        invalidate();
    }
}

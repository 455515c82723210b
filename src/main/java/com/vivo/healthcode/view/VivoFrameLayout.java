/*
 * On API 29 and later, tells the system not to handle edge gestures over this layout's whole area,
 * so swipes near the screen edges reach its children. One rectangle the size of the view is kept
 * in exclusionRects and sent to setSystemGestureExclusionRects after each layout. onDraw sends it
 * again. Any throwable from these calls is logged and does not stop layout or drawing.
 */
package com.vivo.healthcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vivo.healthcode.Utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class VivoFrameLayout extends FrameLayout {


    /**
     * Holds one rectangle once the first layout has run, in the view's own coordinates. Each
     * constructor creates the list, because onDraw and onLayout read it.
     */
    List<Rect> exclusionRects;

    public VivoFrameLayout(Context context) {
        super(context);
        exclusionRects = new ArrayList<>();
    }

    public VivoFrameLayout(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
        exclusionRects = new ArrayList<>();
    }

    public VivoFrameLayout(Context context,
                           AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        exclusionRects = new ArrayList<>();
    }

    public VivoFrameLayout(Context context,
                           AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        exclusionRects = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw only runs when the layout draws itself, such as when it has a background. The
        // list is empty before the first layout, and then nothing is sent.
        super.onDraw(canvas);
        try {
            // setSystemGestureExclusionRects exists only from API 29 on.
            if (Build.VERSION.SDK_INT >= 29) {
                if (exclusionRects.size() > 0) {
                    setSystemGestureExclusionRects(exclusionRects);
                }
            }
        } catch (Throwable throwable) {
            LogUtils.e("VivoFrameLayout", "onDraw", throwable);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                // The rectangle is added at the first layout and resized to the view at each
                // later layout, so size changes are followed.
                if (exclusionRects.size() == 0) {
                    Rect rect = new Rect(0, 0, this.getWidth(), this.getHeight());
                    exclusionRects.add(rect);
                    setSystemGestureExclusionRects(exclusionRects);
                } else {
                    // Example: a view resized to 1080×400 gets the rectangle (0, 0, 1080, 400),
                    // covering it completely.
                    exclusionRects.get(0).set(0, 0, this.getWidth(), this.getHeight());
                    setSystemGestureExclusionRects(exclusionRects);
                }
            }
        } catch (Throwable throwable) {
            LogUtils.e("VivoFrameLayout", "onLayout", throwable);
        }
    }
}

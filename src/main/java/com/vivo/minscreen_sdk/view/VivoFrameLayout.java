package com.vivo.minscreen_sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 将自身区域排除在系统手势之外的FrameLayout
 */
public class VivoFrameLayout extends FrameLayout {

    private static final String TAG = "VivoFrameLayout";

    List<Rect> exclusionRects = new ArrayList<>();

    /**
     * 重新设置系统手势排除区域
     *
     * @param canvas the canvas on which the background will be drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // setSystemGestureExclusionRects exists only from API 29 (Q), so on older releases no
            // exclusion is applied at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The list is filled by onLayout, so a draw before the first layout applies
                // nothing, and later draws re-apply the same rects.
                if (exclusionRects.size() > 0) {
                    setSystemGestureExclusionRects(exclusionRects);
                }
            }
        } catch (Throwable e) {
            // Failures are logged and swallowed so drawing is never interrupted.
            LogUtil.e(TAG, "onDraw", e);
        }
    }

    /**
     * 从不拦截触摸事件
     *
     * @param ev The motion event.
     * @return True if the event was intercepted, false otherwise.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always false, so touches are passed on to children and never taken by this layout.
        return false;
    }

    /**
     * 首次布局时将整个视图区域设为系统手势排除区域
     *
     * @param changed A {@code boolean} value, if the layout changes is true, instead the value is false
     * @param left    left 位置
     * @param top     top 位置
     * @param right   right 位置
     * @param bottom  bottom 位置
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The first layout records a rect, and each later layout resizes it to the view.
                if (exclusionRects.size() == 0) {
                    // Local coordinates, so the rect covers the whole view, e.g. 0,0,400,300 for a
                    // 400x300 view.
                    exclusionRects.add(new Rect(0, 0, getWidth(), getHeight()));
                    setSystemGestureExclusionRects(exclusionRects);
                } else {
                    exclusionRects.get(0).set(0, 0, getWidth(), getHeight());
                    setSystemGestureExclusionRects(exclusionRects);
                }
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "onLayout", e);
        }
    }

    public VivoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

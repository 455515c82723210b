/*
 * Gives a view a pressed look: on touch down it animates scale and alpha towards values kept in
 * view tags, and on up or cancel it hands off to ViewTagUtils.animateTouchRelease. The down
 * animator lives in a view tag and is reused across presses, starting from wherever a running
 * release animator has reached. An up inside the bounds may call performClick, and a custom
 * listener in another tag sees every event and sets the return value.
 */
package com.torviria.core.utils;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.torviria.core.R;

/**
 * @Description : PressScaleTouchListener
 */
public final class PressScaleTouchListener implements View.OnTouchListener {
    /**
     * When true and no custom listener is set, onTouch returns true, so the view's own
     * onTouchEvent does not run and clicking happens here instead.
     */
    public final boolean performClickOnUp;

    public PressScaleTouchListener(boolean performClickOnUp) {
        this.performClickOnUp = performClickOnUp;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        boolean performClick = this.performClickOnUp;
        // Action 0 is ACTION_DOWN, 1 ACTION_UP and 3 ACTION_CANCEL; other actions such as moves
        // only reach the custom listener.
        if (action == 0) {
            if (ViewTagUtils.isTouchEnabled(view)) {
                ValueAnimator downAnimator;
                ValueAnimator upAnimator = null;
                Object downTag = ViewTagUtils.getViewTag(view, R.id.torviria_vcore_viewtouchlistener_down_animator_rom14);
                Object upTag = ViewTagUtils.getViewTag(view, R.id.torviria_vcore_viewtouchlistener_up_animator_rom14);
                Object animTypeTag = ViewTagUtils.getViewTag(view, R.id.torviria_vcore_viewtouchlistener_animType_rom14);
                Object scaleTag = ViewTagUtils.getViewTag(view, R.id.torviria_vcore_viewtouchlistener_scale_rom14);
                Object alphaTag = ViewTagUtils.getViewTag(view, R.id.torviria_vcore_viewtouchlistener_alpha_rom14);
                if (downTag instanceof ValueAnimator) {
                    downAnimator = (ValueAnimator) downTag;
                } else {
                    downAnimator = null;
                }
                if (upTag instanceof ValueAnimator) {
                    upAnimator = (ValueAnimator) upTag;
                }
                // Missing or mistyped tags fall back to type 2, scale 0.9 and alpha 0.3; type 2
                // sets only the alpha bit in ScaleAlphaUpdateListener, so by default the view
                // fades without shrinking.
                int animType = animTypeTag instanceof Integer ? ((Integer) animTypeTag).intValue() : 2;
                float pressedScale = scaleTag instanceof Float ? ((Float) scaleTag).floatValue() : 0.9f;
                float pressedAlpha = alphaTag instanceof Float ? ((Float) alphaTag).floatValue() : 0.3f;
                // Clearing listeners keeps the previous press's update listener from writing to
                // the view alongside the new one.
                if (downAnimator != null) {
                    if (downAnimator.isRunning()) {
                        downAnimator.cancel();
                    }
                    downAnimator.removeAllUpdateListeners();
                    downAnimator.removeAllListeners();
                }
                // start from the values the release animation has reached, if it is still running
                float startScaleX = 1.0f;
                float startScaleY;
                float startAlpha;
                // For example, a release caught at scale 0.95 makes this press run from 0.95 to
                // 0.9 rather than jump back to 1.0 first.
                if (upAnimator != null) {
                    if (upAnimator.isRunning()) {
                        startScaleX = ((Float) upAnimator.getAnimatedValue("scaleX")).floatValue();
                        startScaleY = ((Float) upAnimator.getAnimatedValue("scaleY")).floatValue();
                        startAlpha = ((Float) upAnimator.getAnimatedValue("alpha")).floatValue();
                        upAnimator.cancel();
                    } else {
                        startScaleY = 1.0f;
                        startAlpha = 1.0f;
                    }
                    upAnimator.removeAllUpdateListeners();
                    upAnimator.removeAllListeners();
                } else {
                    startScaleY = 1.0f;
                    startAlpha = 1.0f;
                }
                if (downAnimator == null) {
                    downAnimator = new ValueAnimator();
                    downAnimator.setInterpolator(ViewTagUtils.defaultInterpolator);
                    ViewTagUtils.setViewTag(view, R.id.torviria_vcore_viewtouchlistener_down_animator_rom14, downAnimator);
                }
                downAnimator.setDuration(200);
                downAnimator.addUpdateListener(new ScaleAlphaUpdateListener(view, animType, 0));
                downAnimator.setValues(new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.SCALE_X, new float[]{startScaleX, pressedScale}), PropertyValuesHolder.ofFloat(View.SCALE_Y, new float[]{startScaleY, pressedScale}), PropertyValuesHolder.ofFloat(View.ALPHA, new float[]{startAlpha, pressedAlpha})});
                downAnimator.start();
            }
        } else if (action != 1) {
            if (action == 3) {
                ViewTagUtils.animateTouchRelease(view);
            }
        } else {
            // Right and bottom edges are excluded: on a 100 px wide view an up at x 99.6 rounds to
            // 100 and does not click.
            int x = Math.round(motionEvent.getX());
            int y = Math.round(motionEvent.getY());
            if (new Rect(0, 0, view.getWidth(), view.getHeight()).contains(x, y) && performClick) {
                view.performClick();
            }
            ViewTagUtils.animateTouchRelease(view);
        }
        // The custom listener runs after the built-in handling for every action, and its result
        // replaces the default.
        Object customListener = ViewTagUtils.getViewTag(view, R.id.torviria_vcore_viewtouchlistener_customtouchlistener_rom14);
        if (customListener instanceof View.OnTouchListener) {
            return ((View.OnTouchListener) customListener).onTouch(view, motionEvent);
        }
        return performClick;
    }
}

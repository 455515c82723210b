/*
 * Writes the current values of a scale-and-alpha ValueAnimator to one view on each frame; bit 1 of
 * flags writes scaleX and scaleY, bit 2 writes alpha through ViewTagUtils.setViewAlpha.
 */
package com.torviria.core.utils;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * @Description : ScaleAlphaUpdateListener
 */
public final class ScaleAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final int flags;
    public final View target;

    public ScaleAlphaUpdateListener(View view, int flags, int mode) {
        this.mode = mode;
        this.flags = flags;
        this.target = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Mode 0 and every other mode run identical steps, so only flags changes the outcome.
        switch (mode) {
            default: {
                int flags = this.flags;
                View view = this.target;
                if ((flags & 1) != 0) {
                    // The pivot is reset to the centre from the current size on each frame, e.g.
                    // 50 for a 101 px wide view, so the view shrinks towards its middle.
                    view.setPivotX(view.getWidth() >> 1);
                    view.setPivotY(view.getHeight() >> 1);
                    // The animator must hold values named scaleX and scaleY, as
                    // PressScaleTouchListener sets through View.SCALE_X and View.SCALE_Y.
                    view.setScaleX(((Float) valueAnimator.getAnimatedValue("scaleX")).floatValue());
                    view.setScaleY(((Float) valueAnimator.getAnimatedValue("scaleY")).floatValue());
                }
                if ((flags & 2) != 0) {
                    ViewTagUtils.setViewAlpha(view, (Float) valueAnimator.getAnimatedValue("alpha"));
                    return;
                }
                return;
            }
            case 0: {
                int flags = this.flags;
                View view = this.target;
                if ((flags & 1) != 0) {
                    view.setPivotX(view.getWidth() >> 1);
                    view.setPivotY(view.getHeight() >> 1);
                    view.setScaleX(((Float) valueAnimator.getAnimatedValue("scaleX")).floatValue());
                    view.setScaleY(((Float) valueAnimator.getAnimatedValue("scaleY")).floatValue());
                }
                if ((flags & 2) != 0) {
                    ViewTagUtils.setViewAlpha(view, (Float) valueAnimator.getAnimatedValue("alpha"));
                    return;
                }
                return;
            }
        }
    }
}

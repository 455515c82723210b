package com.torviria.widget.toolbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * Drives one fade of a VEditLayoutButton transition from the animator's "alpha" value: mode 0
 * fades the text out (then clears it), 1 fades the image in, 2 fades the text in. A finished
 * fade-out reports alpha -1; a cancelled one does not.
 */
public class ButtonAnimListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
    public final VEditLayoutButton button;
    public final int mode;
    protected boolean cancelled;

    public ButtonAnimListener(VEditLayoutButton button, int mode) {
        this.button = button;
        this.mode = mode;
    }

    public void apply(float alpha) {
        if (mode == 1) {
            VEditLayoutButton.applyDrawableAlpha(button, alpha);
        } else {
            VEditLayoutButton.setButtonAlpha(button, alpha);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        cancelled = false;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        apply((float) animation.getAnimatedValue("alpha"));
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled && mode == 0) {
            apply(-1f);
        }
    }
}

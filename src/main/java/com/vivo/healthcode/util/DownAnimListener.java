package com.vivo.healthcode.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Marks the press-down animation done when it ends or is cancelled. */
public final class DownAnimListener extends AnimatorListenerAdapter {
    private final AnimatorUtils animatorUtils;

    public DownAnimListener(AnimatorUtils animatorUtils) {
        this.animatorUtils = animatorUtils;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animatorUtils.isDownAnimEnd = true;
    }
}

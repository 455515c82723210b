package com.vivo.healthcode.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Clears the shared release set when its animation ends, so the next touch starts a fresh one. */
public final class UpAnimListener extends AnimatorListenerAdapter {
    private final AnimatorUtils animatorUtils;

    public UpAnimListener(AnimatorUtils animatorUtils) {
        this.animatorUtils = animatorUtils;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animatorUtils.upAnimatorSet = null;
    }
}

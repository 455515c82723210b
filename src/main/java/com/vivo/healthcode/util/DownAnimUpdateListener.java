package com.vivo.healthcode.util;

import android.animation.ValueAnimator;
import android.view.View;

import com.vivo.healthcode.Utils.LogUtils;

/**
 * Press-down animation of a tab title: fades it with the scale and marks the down animation done.
 */
public final class DownAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final AnimatorUtils animatorUtils;
    private final View tabTitle;

    public DownAnimUpdateListener(AnimatorUtils animatorUtils, View tabTitle) {
        this.animatorUtils = animatorUtils;
        this.tabTitle = tabTitle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float animationValue = animation.getAnimatedFraction();
        // Alpha follows the animated fraction, not the scale: at fraction 0.5 alpha is
        // 0.85.
        tabTitle.setAlpha(1f - animationValue*0.3f);
        if (animationValue == 1) {
            animatorUtils.isDownAnimEnd = true;
            LogUtils.d("AnimatorUtils","doDownAnim End");
        }
    }
}

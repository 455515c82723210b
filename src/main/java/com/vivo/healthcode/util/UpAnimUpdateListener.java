/*
 * Sets one frame of a tab's release animation from the animator's fraction. A normal tab widens
 * its new indicator from 0 to titleWidth, dims the previous title, and hides the previous
 * indicator. A sample tab only shows its indicator. In both cases the new title brightens from 0.7
 * to 1. The previous indicator hides on the isDownAnimEnd flag, which the press-down listeners
 * set.
 */
package com.vivo.healthcode.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.vivo.healthcode.Utils.LogUtils;

/**
 * Release animation of a tab: grows the indicator to the name's width and fades the new title in
 * and the previous one out.
 */
public final class UpAnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final AnimatorUtils animatorUtils;
    private final boolean isSample;
    private final RelativeLayout.LayoutParams layoutParams;
    private final int titleWidth;
    private final View tabIndicator, lastTabTitle, lastTabIndicator, tabTitle;

    public UpAnimUpdateListener(AnimatorUtils animatorUtils, boolean isSample,
            RelativeLayout.LayoutParams layoutParams, int titleWidth, View tabIndicator,
            View lastTabTitle, View lastTabIndicator, View tabTitle) {
        this.animatorUtils = animatorUtils;
        this.isSample = isSample;
        this.layoutParams = layoutParams;
        this.titleWidth = titleWidth;
        this.tabIndicator = tabIndicator;
        this.lastTabTitle = lastTabTitle;
        this.lastTabIndicator = lastTabIndicator;
        this.tabTitle = tabTitle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float animationValue = animation.getAnimatedFraction();
        if (!isSample) {
            // The width is truncated to whole pixels, e.g. titleWidth 200 at fraction 0.5 gives
            // 100; setLayoutParams makes the new width take effect.
            layoutParams.width = (int) (titleWidth*animationValue);
            tabIndicator.setLayoutParams(layoutParams);
            lastTabTitle.setAlpha(1f - animationValue*0.3f);
            // The previous indicator goes once the press-down fade has ended, or on the last frame
            // at the latest.
            if (animatorUtils.isDownAnimEnd || animationValue == 1) {
                lastTabIndicator.setVisibility(View.GONE);
            }
        } else {
            tabIndicator.setVisibility(View.VISIBLE);
        }

        // This undoes the press-down dim: 0.7 at fraction 0, 0.85 halfway, 1.0 at the end.
        tabTitle.setAlpha(0.7f + animationValue*0.3f);
        if (animationValue == 1) {
            LogUtils.d("AnimatorUtils", "doUpAnim End");
        }
    }
}

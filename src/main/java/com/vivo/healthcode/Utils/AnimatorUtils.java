package com.vivo.healthcode.Utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import com.vivo.healthcode.R;

/**
 * Moves tab titles between the selected state (scale 1.0, alpha 1.0) and the unselected state
 * (scale 0.80, alpha 0.7), each over 300 ms with the same curve.
 */
public class AnimatorUtils {

    private static volatile AnimatorUtils sInstance;

    public static AnimatorUtils getInstance() {
        if (sInstance == null) {
            synchronized (AnimatorUtils.class) {
                if (sInstance == null) {
                    sInstance = new AnimatorUtils();
                }
            }
        }
        return sInstance;
    }

    public void doDownAnim(View child) {
        if (child == null) {
            return;
        }
        View tabTitle = child.findViewById(R.id.tab_title);
        float scale = tabTitle.getScaleX();

        // Leaves a title that is already at the unselected size untouched, so a repeated call does
        // not restart the fade.
        if (scale == 0.80f) {
            return;
        }
        LogUtils.d("AnimatorUtils","doDownAnim");
        // isEnd is shared with doUpAnim. It is cleared when a down animation starts and set when
        // one reaches fraction 1, so doUpAnim can hide the previous indicator at once.
        isEnd = false;
        AnimatorSet mAnimatorSet = new AnimatorSet();
        ObjectAnimator titleScaleX = ObjectAnimator.ofFloat(tabTitle, "scaleX", new float[]{scale,0.80f});
        ObjectAnimator titleScaleY = ObjectAnimator.ofFloat(tabTitle, "scaleY", new float[]{scale,0.80f});
        titleScaleX.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f));
        titleScaleY.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f));
        titleScaleX.setDuration(300);
        titleScaleY.setDuration(300);
        titleScaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animationValue = animation.getAnimatedFraction();
                // Alpha follows the animated fraction, not the scale: at fraction 0.5 alpha is
                // 0.85.
                tabTitle.setAlpha(1f - animationValue*0.3f);
                if (animationValue == 1) {
                    isEnd = true;
                    LogUtils.d("AnimatorUtils","doDownAnim End");
                }
            }
        });
        mAnimatorSet.play(titleScaleX).with(titleScaleY);
        mAnimatorSet.start();
    }
    boolean isEnd;

    public void doUpAnim(View child,View lastChild) {
        if (child == null) {
            return;
        }
        LogUtils.d("AnimatorUtils","doUpAnim");
        // When the same tab is selected again, only its own title grows. The previous tab's
        // animators stay null and are never added to the set.
        boolean isSample = child == lastChild;
        View tabTitle = child.findViewById(R.id.tab_title);
        View tabName = child.findViewById(R.id.tv_tab_name);
        View tabIndicator = child.findViewById(R.id.tab_indicator);
        View lastTabTitle = lastChild.findViewById(R.id.tab_title);
        View lastTabIndicator = lastChild.findViewById(R.id.tab_indicator);
        tabIndicator.setVisibility(View.VISIBLE);
        AnimatorSet mAnimatorSet = new AnimatorSet();
        ObjectAnimator lastTitleScaleX = null;
        ObjectAnimator lastTitleScaleY = null;
        if (!isSample) {
            lastTitleScaleX = ObjectAnimator.ofFloat(lastTabTitle, "scaleX", new float[]{1.0f,0.80f});
            lastTitleScaleY = ObjectAnimator.ofFloat(lastTabTitle, "scaleY", new float[]{1.0f,0.80f});
            lastTitleScaleX.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f));
            lastTitleScaleY.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f));
            lastTitleScaleX.setDuration(300);
            lastTitleScaleY.setDuration(300);
        }

        ObjectAnimator titleScaleX = ObjectAnimator.ofFloat(tabTitle, "scaleX", new float[]{0.80f,1.0f});
        ObjectAnimator titleScaleY = ObjectAnimator.ofFloat(tabTitle, "scaleY", new float[]{0.80f,1.0f});
        titleScaleX.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f));
        titleScaleY.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f));
        titleScaleX.setDuration(300);
        titleScaleY.setDuration(300);
        // The indicator's final width is the measured width of the tab name, read once here, so
        // the tab must already be measured. It grows with the fraction: 120 px at fraction 0.5
        // gives 60 px.
        int titleWidth = tabName.getMeasuredWidth();
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
        titleScaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animationValue = animation.getAnimatedFraction();
                if (!isSample) {
                    layoutParams.width = (int) (titleWidth*animationValue);
                    tabIndicator.setLayoutParams(layoutParams);
                    lastTabTitle.setAlpha(1f - animationValue*0.3f);
                    // The previous indicator is hidden once the new one reaches full width, or at
                    // once if a down animation has already finished.
                    if (isEnd || animationValue == 1) {
                        lastTabIndicator.setVisibility(View.GONE);
                    }
                } else {
                    tabIndicator.setVisibility(View.VISIBLE);
                }

                tabTitle.setAlpha(0.7f + animationValue*0.3f);
                if (animationValue == 1) {
                    LogUtils.d("AnimatorUtils", "doUpAnim End");
                }
            }
        });
        if (!isSample) {
            if (isEnd) {
                lastTabIndicator.setVisibility(View.GONE);
            }
            // Start values are fixed literals, not the current scale, so a call in the middle of
            // an animation jumps the titles to 0.80 and 1.0 first.
            mAnimatorSet.play(titleScaleX).with(titleScaleY).with(lastTitleScaleX).with(lastTitleScaleY);
        } else {
            mAnimatorSet.play(titleScaleX).with(titleScaleY);
        }
        mAnimatorSet.start();
    }
}

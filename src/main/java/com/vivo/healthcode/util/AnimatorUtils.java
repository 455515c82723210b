/*
 * Runs the tab press and release scale animations and the dialog window's show and close
 * animations from one lazily created singleton. A press shrinks the tab title to 0.8 (doDownAnim).
 * A release grows it back to 1.0 (doUpAnim), which also shrinks the previously selected tab's
 * title and shows the new tab's indicator. Both paths share isDownAnimEnd through their update
 * listeners. The window animations report their start and end by name to the one registered
 * AnimatorListener.
 */
package com.vivo.healthcode.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.vivo.healthcode.R;
import com.vivo.healthcode.Utils.DeviceUtils;
import com.vivo.healthcode.Utils.LogUtils;

public class AnimatorUtils {

    /**
     * volatile is what makes the double-checked locking below hold: without it, another thread
     * could see a reference to an instance that is not yet fully built.
     */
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

    /**
     * The title shrinks from its current scale, so a press during an unfinished animation carries
     * on from where it is. Only an exact 0.80 scale skips the animation. child must contain a
     * tab_title view, or getScaleX throws.
     */
    public void doDownAnim(View child) {
        if (child == null) {
            return;
        }
        View tabTitle = child.findViewById(R.id.tab_title);
        float scale = tabTitle.getScaleX();

        if (scale == 0.80f) {
            return;
        }
        LogUtils.d("AnimatorUtils","doDownAnim");
        // isDownAnimEnd is shared with doUpAnim. It is cleared when a down animation starts and set when
        // one reaches fraction 1, so doUpAnim can hide the previous indicator at once.
        isDownAnimEnd = false;
        AnimatorSet mAnimatorSet = new AnimatorSet();
        ObjectAnimator titleScaleX = ObjectAnimator.ofFloat(tabTitle, "scaleX", new float[]{scale,0.80f});
        ObjectAnimator titleScaleY = ObjectAnimator.ofFloat(tabTitle, "scaleY", new float[]{scale,0.80f});
        titleScaleX.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f));
        titleScaleY.setInterpolator(new PathInterpolator(0.36f, 0.3f, 0.1f, 1.0f));
        titleScaleX.setDuration(300);
        titleScaleY.setDuration(300);
        // Only the X animator gets an update listener. The per-frame work therefore runs once per
        // frame, in step with Y, since both share the same duration and interpolator.
        titleScaleX.addUpdateListener(new DownAnimUpdateListener(this, tabTitle));
        mAnimatorSet.play(titleScaleX).with(titleScaleY);
        mAnimatorSet.start();
    }
    /**
     * Shared by the press-down and release animations of every tab (ConfigManager's tab touch
     * listener, doDownAnim, doUpAnim).
     */
    public boolean isDownAnimEnd;
    public AnimatorSet downAnimatorSet, upAnimatorSet;
    private AnimatorListener animatorListener;

    /** Told when the window's show and close animations start and end, by name. */
    public interface AnimatorListener {
        void onAnimStart(String animName);
        void onAnimEnd(String animName);
    }

    /**
     * Replaces any earlier listener, and null turns callbacks off.
     */
    public void setAnimatorListener(AnimatorListener listener) {
        animatorListener = listener;
    }

    /**
     * The adapter reads animatorListener when each event fires, not when the adapter is built. A
     * listener set or cleared mid-animation therefore receives or misses the remaining callbacks.
     */
    private Animator.AnimatorListener named(final String animName) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onAnimStart(animName);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onAnimEnd(animName);
                }
            }
        };
    }

    /** The dialog slides up from below the screen in 400 ms. */
    public void showAnim(View dialog) {
        ObjectAnimator slide = ObjectAnimator.ofFloat(dialog, "translationY",
                DeviceUtils.getScreenHeight(), 0f);
        slide.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        slide.setDuration(400);
        slide.addListener(named("showWindow"));
        slide.start();
    }

    /** Background and dialog fade out together in 83 ms (the window gives way to the enlarged app). */
    public void closeUpAnim(View dialog, View bg) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(bg, "alpha", 1f, 0f);
        ObjectAnimator dialogAlpha = ObjectAnimator.ofFloat(dialog, "alpha", 1f, 0f);
        bgAlpha.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
        dialogAlpha.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
        bgAlpha.setDuration(83);
        dialogAlpha.setDuration(83);
        animatorSet.play(bgAlpha).with(dialogAlpha);
        animatorSet.addListener(named("closeUpWindow"));
        animatorSet.start();
    }

    /** The dialog slides off the bottom in 400 ms, then the background fades in 350 ms. */
    public void closeDownAnim(View dialog, View bg) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator slide = ObjectAnimator.ofFloat(dialog, "translationY", 0f,
                DeviceUtils.getScreenHeight());
        ObjectAnimator bgAlpha = ObjectAnimator.ofFloat(bg, "alpha", 1f, 0f);
        slide.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        bgAlpha.setInterpolator(new PathInterpolator(0.25f, 0.25f, 0.25f, 1f));
        slide.setDuration(400);
        bgAlpha.setDuration(350);
        // before() starts the fade only once the slide has ended, so the whole sequence takes 400
        // + 350 = 750 ms, and the named end callback arrives after both parts.
        animatorSet.play(slide).before(bgAlpha);
        animatorSet.addListener(named("closeDownWindow"));
        animatorSet.start();
    }

    /**
     * Acts only when a view animation is attached, as getAnimation reports; with a null bar or no
     * animation it does nothing.
     */
    public void stopProgressAnim(ProgressBar progressBar) {
        if (progressBar != null && progressBar.getAnimation() != null) {
            progressBar.clearAnimation();
        }
    }

    /**
     * lastChild must be non-null even when it equals child, because its views are looked up
     * unconditionally. The new title always starts from 0.80, not from its current scale, so a
     * release during an unfinished doDownAnim first sets it to 0.80. When child is lastChild
     * (isSample), only that title grows; otherwise the last title shrinks from 1.0 to 0.80
     * alongside it over the same 300 ms.
     */
    public void doUpAnim(View child,View lastChild) {
        if (child == null) {
            return;
        }
        LogUtils.d("AnimatorUtils","doUpAnim");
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
        int titleWidth = tabName.getMeasuredWidth();
        // The cast requires the indicator's parent to be a RelativeLayout, or it throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
        titleScaleX.addUpdateListener(new UpAnimUpdateListener(this, isSample, layoutParams, titleWidth,
                tabIndicator, lastTabTitle, lastTabIndicator, tabTitle));
        if (!isSample) {
            // If the press-down animation has already finished, the previous indicator is hidden
            // at once; otherwise this method leaves it visible.
            if (isDownAnimEnd) {
                lastTabIndicator.setVisibility(View.GONE);
            }
            // The last title's animators are added only on this branch, because they stay null
            // when isSample is true.
            mAnimatorSet.play(titleScaleX).with(titleScaleY).with(lastTitleScaleX).with(lastTitleScaleY);
        } else {
            mAnimatorSet.play(titleScaleX).with(titleScaleY);
        }
        mAnimatorSet.start();
    }
}

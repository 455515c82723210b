/*
 * Ties a drawable animation to an AnimatorSet: every start of the set starts the drawable, and
 * every end restarts the set while the button still carries a tag under the animated-vector
 * listener id, so the pair loops until that tag is cleared.
 */
package com.torviria.core.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.drawable.Animatable;

import com.torviria.core.R;
import com.torviria.widget.toolbar.VEditLayoutButton;

/**
 * @Description : ButtonAnimatorListener
 */
public final class ButtonAnimatorListener extends AnimatorListenerAdapter {
    public final Animatable animatable;
    public final VEditLayoutButton button;
    public final AnimatorSet animatorSet;

    public ButtonAnimatorListener(Animatable animatable, VEditLayoutButton imageView, AnimatorSet animatorSet) {
        this.animatable = animatable;
        this.button = imageView;
        this.animatorSet = animatorSet;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        animatable.start();
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The tag is checked at each end, so clearing it lets the running pass finish before the
        // loop stops.
        if (ViewTagUtils.getViewTag(button, R.id.torviria_vcore_animatedvectordrawable_listener_rom14) == null) {
            return;
        }
        animatorSet.start();
    }
}

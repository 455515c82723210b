/*
 * Records, in a public flag, whether the animator it listens to was canceled. It also keeps the
 * reversed flag and the callback it was given at construction, for other code to read.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import callback.AnimationCallback;

public final class AnimationCancelListener extends AnimatorListenerAdapter {
    public boolean canceled;
    public final AnimationCallback preDrawListener;
    public final boolean reversed;

    public AnimationCancelListener(MotionAnimator owner, boolean reversed, AnimationCallback preDrawListener) {
        super();
        this.reversed = reversed;
        this.preDrawListener = preDrawListener;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // Set here and never cleared by this class, so a reused listener still reads as canceled.
        this.canceled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        throw null;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        throw null;
    }
}

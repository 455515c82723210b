/*
 * Pre-draw callback for a view tree, constructed with a MotionAnimator as its owner.
 */
package app.transition;

import android.view.ViewTreeObserver;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public PreDrawListener(MotionAnimator owner) {
        super();
    }

    @Override
    public final boolean onPreDraw() {
        throw null;
    }
}

package com.torviria.widget.toolbar;

import android.animation.TimeInterpolator;

/**
 * Timing and listeners of VEditLayoutButton's show (text out, image in) and hide (image out, text
 * in) transitions, run by AnimationController.startShow / startHide.
 */
public final class TransitionConfig {
    public ButtonAnimListener showFirstListener, showSecondListener, hideFirstListener, hideSecondListener;
    public TimeInterpolator showFirstInterpolator, showSecondInterpolator, hideFirstInterpolator, hideSecondInterpolator;
    public long showStartDelay, showFirstDuration, showSecondDuration;
    public long hideStartDelay, hideFirstDuration, hideSecondDuration;
}

/*
 * Restarts a drawable animation each time it ends while the button still holds a tag under the
 * animated-vector listener id, so it loops until the tag is cleared and then stops after the
 * current pass.
 */
package com.torviria.core.utils;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

import com.torviria.core.R;
import com.torviria.widget.toolbar.VEditLayoutButton;

/**
 * @Description : LoopingAnimationCallback
 */
public final class LoopingAnimationCallback extends Animatable2.AnimationCallback {
    public final Animatable animatable;
    public final VEditLayoutButton button;

    public LoopingAnimationCallback(VEditLayoutButton imageView, Animatable animatable) {
        this.button = imageView;
        this.animatable = animatable;
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        if (ViewTagUtils.getViewTag(button, R.id.torviria_vcore_animatedvectordrawable_listener_rom14) == null) {
            return;
        }
        animatable.start();
    }
}

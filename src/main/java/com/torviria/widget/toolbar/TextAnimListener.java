package com.torviria.widget.toolbar;

import android.animation.Animator;

/** Hide transition, first part: fades the image out, then puts the new text in. */
public final class TextAnimListener extends ButtonAnimListener {
    public final CharSequence text;

    public TextAnimListener(VEditLayoutButton button, CharSequence text) {
        super(button, 1);
        this.text = text;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (cancelled) {
            return;
        }
        apply(-1f);
        VEditLayoutButton.applyText(button, text);
    }
}

/*
 * A plain View whose final blur setters have empty bodies, so calling them changes nothing.
 */
package com.vivo.blur;

import android.content.Context;
import android.view.View;

public class VivoBlurView extends View {
    public VivoBlurView(Context context) {
        super(context);
    }

    public final void setBlurType(int blurType) {
    }

    public final void setBlurRadius(float radius) {
    }
}

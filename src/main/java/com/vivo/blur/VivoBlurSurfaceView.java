/*
 * A SurfaceView that accepts blur settings, namely type, radius, window scale, refresh and sample
 * ratio, but whose setters and size callback have empty bodies, so it behaves as a plain
 * SurfaceView. Being final, those methods cannot be overridden by subclasses.
 */
package com.vivo.blur;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VivoBlurSurfaceView extends SurfaceView {
    public VivoBlurSurfaceView(Context context) {
        this(context, null);
    }

    public VivoBlurSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drawing is left to SurfaceView, while onDraw below paints nothing of its own.
     */
    @Override // android.view.SurfaceView, android.view.View
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
    }

    public final void setBlurType(int blurType) {
    }

    public final void setWindowScale(float windowScale) {
    }

    public final void setBlurRadius(float blurRadius) {
    }

    public final void setEnableWindowRefresh(boolean isEnableRefresh) {
    }

    public final void setBufferSampleRatio(float ratio) {
    }

    @Override // android.view.View
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
    }
}

package com.vivo.minscreen_sdk;

import android.graphics.RectF;

/**
 * Where the mini window is: the full-screen rect it shrinks from, the rect it shows in, the wallpaper
 * offset and the display rotation.
 */
public final class WindowState {
    private static final WindowState INSTANCE = new WindowState();
    public final RectF originRect = new RectF();
    public final RectF targetRect = new RectF();
    public float positionX;
    public float positionY;
    public int rotation;

    public static WindowState getInstance() {
        return INSTANCE;
    }

    public void updateRotation(int rotation) {
        this.rotation = rotation;
    }
}

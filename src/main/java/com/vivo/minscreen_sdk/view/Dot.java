package com.vivo.minscreen_sdk.view;

import android.graphics.Rect;

/**
 * One touch handle of the mini window's frame.
 */
public class Dot {
    public final Rect bounds = new Rect();
    public boolean visible;
}

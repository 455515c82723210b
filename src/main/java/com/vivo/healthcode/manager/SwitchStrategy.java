package com.vivo.healthcode.manager;

import android.graphics.Rect;

/**
 * Common contract for launching, quitting and enlarging one code display.
 */
public interface SwitchStrategy
{
    boolean isSupported();
    boolean launch(Rect rect, int launchType);
    boolean quit();
    boolean enLargePicture();
}

package com.vivo.healthcode.manager;

import android.graphics.Rect;

/**
 * Common contract for launching, quitting and enlarging one code display.
 */
public interface SwitchStrategy
{
    /** The app is installed (1 WeChat, 2 Alipay) or the card engine is there (3). */
    boolean isInstalled();
    boolean isSupported();
    boolean launch(Rect rect, int launchType);
    boolean quit();
    boolean enLargePicture();
}

/*
 * Closes the overlay with the slide-down animation when a Back key release reaches the window
 * without any view handling it. It returns true only in that case, leaving every other key to
 * normal dispatch.
 */
package com.vivo.healthcode.manager;

import android.view.KeyEvent;
import android.view.View;

import vivo.util.VLog;

/**
 * 返回键未被view处理时触发，下滑关闭窗口
 */
public final class UnhandledKeyEventListener implements View.OnUnhandledKeyEventListener {

    private final ConfigManager configManager;
    public UnhandledKeyEventListener(ConfigManager configManager) {
        this.configManager = configManager;
    }
    @Override
    public final boolean onUnhandledKeyEvent(View v, KeyEvent event) {
        VLog.i("onUnhandledKeyEvent","event.getKeyCode():" +event.getKeyCode()
                +"event.getAction()"+event.getAction());
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            configManager.closeDownWindow();
            return true;
        }
        return false;
    }
}

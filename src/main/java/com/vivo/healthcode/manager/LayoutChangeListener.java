package com.vivo.healthcode.manager;

import android.view.View;

import vivo.util.VLog;

/**
 * 区域改变
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    private final ConfigManager configManager;
    public LayoutChangeListener(ConfigManager configManager) {
        this.configManager = configManager;
    }
    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs on the first layout change only: it drops the insets listener, then removes itself.
        // A null windowView ends in the catch and is only logged.
        try {
            VLog.d(ConfigManager.TAG, "onLayoutChange");
            configManager.removePermissionListener(configManager.windowView.getViewTreeObserver());
            configManager.windowView.removeOnLayoutChangeListener(this);
        }catch (Exception e) {
            VLog.e(ConfigManager.TAG,"onLayoutChange error",e);
        }
    }
}

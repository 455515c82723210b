/*
 * Click listener for the live blur backdrop: a tap logs, then asks the shared ConfigManager to run
 * its slide-down close, the same path the close button takes.
 */
package com.vivo.healthcode.manager;

import android.view.View;

import vivo.util.VLog;

/**
 * 高斯模糊动态view点击事件监听
 */
public final class BlurClickListener implements View.OnClickListener {
    private final ConfigManager configManager;
    public BlurClickListener(ConfigManager manager) {
        this.configManager = manager;
    }

    @Override
    public final void onClick(View v) {
        VLog.d(ConfigManager.TAG, "vivoBlurSurfaceView click!");
        configManager.closeDownWindow();
    }
}

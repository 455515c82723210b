package com.vivo.healthcode.util;

import com.vivo.healthcode.manager.ConfigManager;
import com.vivo.healthcode.manager.DialogCallback;

/**
 * Holds the one permission gate that waits for the app's state. The gate runs as soon as it is
 * added; a unified-config update marks the config changed and lets the gate check again.
 */
public final class LockStateManager {
    private static final LockStateManager INSTANCE = new LockStateManager();
    private static DialogCallback listener;

    private LockStateManager() {
    }

    public static LockStateManager getInstance() {
        return INSTANCE;
    }

    public static DialogCallback getListener() {
        return listener;
    }

    public void addListener(DialogCallback callback) {
        listener = callback;
        callback.onResume();
    }

    public void onUpdate(Object data) {
        ConfigManager.configChanged = true;
        if (listener != null) {
            listener.onRetry();
        }
    }
}

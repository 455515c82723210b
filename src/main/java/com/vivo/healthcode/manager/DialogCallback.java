package com.vivo.healthcode.manager;

/**
 * What LockStateManager tells the waiting permission gate: go on, or check again.
 */
public interface DialogCallback {
    void onRetry();

    void onResume();
}

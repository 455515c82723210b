package com.vivo.minscreen_sdk.callback;

/**
 * Hears the software-lock state of the mini screen (LockViewManager's resume, pause and open states).
 */
public interface LockStateListener {
    void onLockStateChanged(int state);
}

package com.vivo.minscreen_sdk.manager;

import android.content.Context;

/**
 * Base of the SDK's managers: the states that they report to their listeners.
 */
public abstract class BaseManager {
    public int resumeState = 1;
    public int pauseState = 2;
    public int openState = 3;

    public abstract void unregisterLockViewBroadCast();

    abstract void unregisterLockViewBroadCast(Context context);
}

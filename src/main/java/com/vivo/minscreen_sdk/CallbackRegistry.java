/*
 * Process-wide singleton that holds the lock-state listeners handed in by the SDK's callers.
 */
package com.vivo.minscreen_sdk;

import com.vivo.minscreen_sdk.callback.LockStateListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners that the SDK's callers hand in.
 */
public final class CallbackRegistry {
    private static final CallbackRegistry INSTANCE = new CallbackRegistry();
    /**
     * The copy-on-write list lets one thread add or remove listeners while another iterates over
     * them.
     */
    public final List<LockStateListener> lockStateListeners = new CopyOnWriteArrayList<>();

    public static CallbackRegistry getInstance() {
        return INSTANCE;
    }
}

/*
 * Relays the software lock's open and close broadcasts to every LockStateListener in
 * CallbackRegistry, as the state codes inherited from BaseManager. registerLockViewBroadCast must
 * run first to create and register the inner receiver. The unregister pair later removes it
 * through MinScreenManager's stored context and clears the field. Listeners are notified only
 * while MinScreenManager reports the lock view as active.
 */
package com.vivo.minscreen_sdk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.vivo.minscreen_sdk.CallbackRegistry;
import com.vivo.minscreen_sdk.callback.LockStateListener;
import com.vivo.minscreen_sdk.core.MinScreenManager;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.List;

public final class LockViewManager extends BaseManager {
    public LockViewStateBroadCastReceiver lockViewReceiver;

    /**
     * Holder idiom: INSTANCE is built when InstanceHolder is first loaded, on the first
     * getInstance() call, and class loading makes that construction happen once across threads.
     */
    public static final class InstanceHolder {
        private static final LockViewManager INSTANCE = new LockViewManager();

        public static LockViewManager getInstance() {
            return INSTANCE;
        }
    }

    private LockViewManager() {
    }

    /**
     * Calls listeners in list order on the thread that delivered the broadcast; a null or empty
     * list sends nothing.
     */
    private static void notifyLockStateChanged(int state) {
        List<LockStateListener> callbacks =
                CallbackRegistry.getInstance().lockStateListeners;
        if (callbacks != null && !callbacks.isEmpty()) {
            for (LockStateListener callback : callbacks) {
                callback.onLockStateChanged(state);
            }
        }
    }

    /** Listens for the software lock's SECRET_OPEN and SECRET_CLOSE (the app starts it). */
    public final void registerLockViewBroadCast(Context context) {
        IntentFilter filter = new IntentFilter("com.vivo.softwarelock.intent.action.SECRET_OPEN");
        filter.addAction("com.vivo.softwarelock.intent.action.SECRET_CLOSE");
        // Each call builds a fresh receiver and overwrites the field, so only the latest one can
        // be unregistered through this manager.
        lockViewReceiver = new LockViewStateBroadCastReceiver();
        context.registerReceiver(lockViewReceiver, filter);
    }

    @Override
    public final void unregisterLockViewBroadCast() {
        LogUtil.i("LockViewManager", "unregisterLockViewBroadCast start");
        // Delegates using MinScreenManager's context, which is the context the receiver is
        // unregistered from.
        unregisterLockViewBroadCast(MinScreenManager.getInstance().getContext());
    }

    @Override
    final void unregisterLockViewBroadCast(Context context) {
        try {
            // A null context or a receiver that was never registered makes this a no-op. The field
            // is cleared only after unregisterReceiver returns, so a thrown exception is logged
            // and leaves the field set.
            if (context != null && lockViewReceiver != null) {
                LogUtil.i("LockViewManager", "unRegisterLockViewBroadCast in manager");
                context.unregisterReceiver(lockViewReceiver);
                lockViewReceiver = null;
            }
        } catch (Exception e) {
            LogUtil.e("LockViewManager", "unRegisterLockViewBroadCast failed : " + e.getMessage());
        }
    }

    public final class LockViewStateBroadCastReceiver extends BroadcastReceiver {

        private LockViewStateBroadCastReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A null intent leaves action as the empty string, which falls to default.
            String action = "";
            if (intent != null) {
                action = intent.getAction();
            }
            LogUtil.i("LockViewManager", "action = " + action);
            switch (action) {
                case "com.vivo.softwarelock.intent.action.SECRET_CLOSE": {
                    boolean success = intent.getBooleanExtra("success", false);
                    String msg = intent.getStringExtra("msg");
                    LogUtil.i("LockViewManager",
                            "success = " + success + "  msg = " + msg);
                    // Both the flag and msg must match. success true with msg "success" resumes,
                    // and success false with msg "cancel" pauses. Any other pairing, such as true
                    // with "cancel", leaves the switch without notifying. A null or empty msg is
                    // ignored outright.
                    if (MinScreenManager.getInstance().isLockViewActive()
                            && !TextUtils.isEmpty(msg)) {
                        LogUtil.i("LockViewManager", "lock msg receive success!");
                        int state;
                        if (success && TextUtils.equals("success", msg)) {
                            LogUtil.i("LockViewManager", "lock view resumed!");
                            state = LockViewManager.this.resumeState;
                        } else if (!success && TextUtils.equals("cancel", msg)) {
                            LogUtil.i("LockViewManager", "lock view paused!");
                            state = LockViewManager.this.pauseState;
                        } else {
                            break;
                        }

                        notifyLockStateChanged(state);
                    }
                    break;
                }
                case "com.vivo.softwarelock.intent.action.SECRET_OPEN":
                    if (MinScreenManager.getInstance().isLockViewActive()) {
                        // Opening sends openState without reading any extras.
                        notifyLockStateChanged(LockViewManager.this.openState);
                    }
                    break;

                default:
                    break;

            }
        }
    }
}

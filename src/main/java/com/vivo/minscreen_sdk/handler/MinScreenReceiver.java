/*
 * Reacts to system screen and power broadcasts by steering the shared MinScreenManager singleton.
 * Screen-off stops the float window's corner drawing, and screen-on or user-present may call
 * restore(). Shutdown passes the manager's stored context to MinScreenUtils.handleShutdown. Each
 * branch fetches the singleton afresh, so the receiver keeps no state of its own.
 */
package com.vivo.minscreen_sdk.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.minscreen_sdk.core.MinScreenManager;
import com.vivo.minscreen_sdk.utils.MinScreenUtils;
import com.vivo.vcodecommon.logcat.LogUtil;

public class MinScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.i("MinScreenActionReceiver", "action=" + action);
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                try {
                    // Only a screen state of 1 reaches the float window; any other value, or a
                    // null floatWindow, leaves it untouched. Exceptions are printed so onReceive
                    // still returns normally.
                    int screenState = MinScreenUtils.getScreenState(context);
                    if (screenState == 1) {
                        MinScreenManager minScreenManager = MinScreenManager.getInstance();
                        if (minScreenManager.floatWindow != null) {
                            minScreenManager.floatWindow.onScreenOff();
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            case Intent.ACTION_SCREEN_ON:
                // restore() runs only when the keyguard is unlocked and isSupportMinScreen()
                // returns false; either check being true ends this case early.
                if (MinScreenUtils.isKeyguardLocked(context)
                        || MinScreenUtils.isSupportMinScreen()) {
                    break;
                }
                try {
                    MinScreenManager minScreenManager = MinScreenManager.getInstance();
                    minScreenManager.restore();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            case Intent.ACTION_USER_PRESENT:
                MinScreenManager minScreenManager2 = MinScreenManager.getInstance();
                boolean isShow = false;
                // A null window, or one that isShown() reports as hidden, leaves isShow false and
                // skips restore().
                if (minScreenManager2.floatWindow != null) {
                    isShow = minScreenManager2.floatWindow.isShowing();
                }
                if (isShow) {
                    LogUtil.i("MinScreenActionReceiver", "receiver Intent.ACTION_USER_PRESENT");
                    try {
                        MinScreenManager.getInstance().restore();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                break;
            case Intent.ACTION_SHUTDOWN:
                // Uses the context stored in the manager, not the one delivered with this
                // broadcast.
                MinScreenUtils.handleShutdown(
                        MinScreenManager.getInstance().getContext());
                break;
            default:
                break;
        }
    }
}

/*
 * Registers a broadcast receiver through whichever registerReceiver overload the running platform
 * offers, so callers can always pass flags and never branch on the version themselves.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

/** Receiver registration below API 33: flags exist from API 26, and earlier receivers are exported. */
public final class ReceiverCompat {
    private ReceiverCompat() {
    }

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter,
                                          String permission, Handler handler, int flags) {
        // On API 26 and later the flags reach the platform. Below that, the call falls through to
        // the overload without flags, so on API 24 any flags passed in are dropped.
        if (Build.VERSION.SDK_INT >= 26) {
            return context.registerReceiver(receiver, filter, permission, handler, flags);
        }
        return context.registerReceiver(receiver, filter, permission, handler);
    }
}

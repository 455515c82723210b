package com.vivo.vcodeimpl.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The thread report timers run on; a handler bound to a dead thread is rebuilt on a new one.
 */
class ReportThread {
    private HandlerThread thread;

    ReportThread() {
        start();
    }

    private void start() {
        thread = new HandlerThread("vcode-report");
        thread.start();
    }

    Looper getLooper() {
        return thread.getLooper();
    }

    boolean needRebuild(Handler handler) {
        return !thread.isAlive() || handler.getLooper() != thread.getLooper();
    }

    synchronized Handler rebuild(Handler old) {
        old.removeCallbacksAndMessages(null);
        if (!thread.isAlive()) {
            start();
        }
        return new Handler(getLooper());
    }
}

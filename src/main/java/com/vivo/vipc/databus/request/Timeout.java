package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.BusConfig;

/**
 * Watches one call: unless reached() comes first, the callback hears timeout() once the time has
 * passed (0 waits for ever), or error() if the watch cannot run.
 */
class Timeout {
    interface CallBack {
        void timeout();

        void error(Exception e);
    }

    private long timeoutMillis;
    private volatile boolean reached;

    void timeout(long millis) {
        timeoutMillis = millis;
    }

    void reached() {
        reached = true;
    }

    void watch(final CallBack callBack) {
        if (timeoutMillis == 0) {
            return;
        }
        try {
            BusConfig.getScheduler().calculate().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(timeoutMillis);
                    } catch (InterruptedException e) {
                        callBack.error(e);
                        return;
                    }
                    if (!reached) {
                        callBack.timeout();
                    }
                }
            });
        } catch (Exception e) {
            callBack.error(e);
        }
    }
}

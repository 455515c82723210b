/*
 * Wraps an AsyncCall with a deadline. A Timeout watches the call, and on expiry or error it
 * unsubscribes and hands the subscriber error -6 or -3. A real response first marks the timeout
 * reached and is then forwarded. A null subscriber is allowed and simply receives nothing.
 */
package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.utils.BusUtil;
import com.vivo.vipc.internal.log.VipcLogger;

public class AsyncCallTimeoutExt {

    private static final String TAG = "AsyncCallTimeoutExt";
    private AsyncCall mAsyncCall;

    AsyncCallTimeoutExt(AsyncCall asyncCall) {
        BusUtil.checkNull(asyncCall, "asyncCall is null");
        mAsyncCall = asyncCall;
    }

    /**
     * The Timeout is armed before the call subscribes, so a response delivered synchronously, such
     * as AsyncCallImp's missing-provider error, still finds the watcher in place. A negative
     * timeout throws IllegalArgumentException.
     */
    public void onSubscribe(long timeout, final Subscriber subscriber) {
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout < 0: " + timeout);
        }
        final Timeout timeout1 = new Timeout();
        timeout1.timeout(timeout);

        VipcLogger.debug(TAG, "onSubscribe--- subscriber= " + subscriber);

        timeout1.watch(new Timeout.CallBack() {
            @Override
            public void timeout() {
                unSubscribe();
                if (subscriber != null) {
                    subscriber.onResponse(Response.obtainError(-6,
                            "request timeout"));
                }
            }

            @Override
            public void error(Exception e) {
                unSubscribe();
                if (subscriber != null) {
                    subscriber.onResponse(Response.obtainError(-3,
                            "unknow error :" + e));
                }
            }
        });
        mAsyncCall.onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                timeout1.reached();
                if (subscriber != null) {
                    subscriber.onResponse(response);
                }
            }
        });

    }

    public void unSubscribe() {
        mAsyncCall.unSubscribe();
    }

}

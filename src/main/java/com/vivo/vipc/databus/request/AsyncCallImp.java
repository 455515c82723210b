/*
 * Drives one asynchronous bus request. onSubscribe builds a CallProxy for the subscriber, checks
 * that the target's provider exists, and registers the proxy as a content observer. Unless the
 * action is the listen-only 2, it then has the proxy send the request. Responses reach the
 * subscriber through the proxy's onChange; unSubscribe unregisters the current proxy.
 */
package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.BusConfig;
import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.internal.log.VipcLogger;

public class AsyncCallImp implements AsyncCall {

    private static final String TAG = "AsyncCallImp";
    private Request mRequest;
    private CallProxy mProxy;

    AsyncCallImp(Request mRequest) {
        this.mRequest = mRequest;
    }

    private void execute() {
        VipcLogger.debug(TAG, "execute");
        mProxy.proceed();
    }

    @Override
    public void onSubscribe(Subscriber subscriber) {
        if (subscriber == null) {
            subscriber = Subscriber.Default();
            VipcLogger.error(TAG, "onSubscribe--- subscriber is not set ");
        }

        VipcLogger.debug(TAG, "onSubscribe--- subscriber= " + subscriber);

        // A new proxy is made per subscription. An earlier proxy's observer is unregistered
        // first; the shared request keeps its body for the new one.
        if (mProxy != null) {
            BusConfig.getApplicationContext().getContentResolver().unregisterContentObserver(mProxy);
        }
        mProxy = new CallProxy(subscriber, mRequest);

        // When no provider with the authority package name + ".vipc" exists, the subscriber gets
        // error -1 at once and nothing is registered.
        boolean isProviderExist = mProxy.enable();

        String clientUriAuthority = request().getContentProviderPkgName() + ".vipc";
        if (!isProviderExist) {
            subscriber.onResponse(Response.obtainError(-1, "can't not find target VipcProvider: " + clientUriAuthority));
            return;
        }

        // The observer is registered before execute so that a reply notified soon after the
        // request is sent has a listener waiting.
        mProxy.register();

        // action 2 only listens for notifications and sends no request
        if (request().getAction() == 2) {
            VipcLogger.debug(TAG, "onSubscribe--- action= " + request().getAction());
            return;
        }

        execute();
    }

    public Request request() {
        return mRequest;
    }

    @Override
    public void unSubscribe() {
        if (mProxy != null) {
            mProxy.unRegister();
        }
    }

}

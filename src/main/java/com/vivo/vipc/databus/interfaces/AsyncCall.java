/*
 * Contract for an asynchronous bus call: the caller hands over a Subscriber to receive the reply,
 * and can cancel by unsubscribing.
 */
package com.vivo.vipc.databus.interfaces;

public interface AsyncCall {
    void onSubscribe(Subscriber subscriber);

    void unSubscribe();
}

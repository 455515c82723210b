package org.brivirel.card.client;

import android.util.Log;

import org.brivirel.card.api.CardMessageCallback;

/**
 * Stand-in for the card engine's class of this name (CardClientImpl loads it from the engine's
 * class loader): it wraps the host's message callback, an object of the host's class loader, and
 * hands each message on to it by name.
 */
public class CardMessageClientCallback implements CardMessageCallback {
    private final Object hostCallback;

    public CardMessageClientCallback(Object hostCallback) {
        this.hostCallback = hostCallback;
    }

    @Override
    public void onMessage(int messageType, String message) {
        try {
            java.lang.reflect.Method onMessage = hostCallback.getClass().getMethod("onMessage", int.class, String.class);
            onMessage.setAccessible(true);
            onMessage.invoke(hostCallback, messageType, message);
        } catch (ReflectiveOperationException e) {
            Log.e("CardMessageClientCallback", "onMessage", e);
        }
    }
}

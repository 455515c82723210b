/*
 * Single-method callback that receives typed string messages, with the same parameters as
 * Card.sendMessage.
 */
package org.brivirel.card.api;

public interface CardMessageCallback {
    void onMessage(int messageType, String message);
}

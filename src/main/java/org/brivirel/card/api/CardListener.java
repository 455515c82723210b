/*
 * Receives the created card, failure codes, reload start and end, and an update query answered
 * with a boolean.
 */
package org.brivirel.card.api;

public interface CardListener {
    void onCreated(Card card);

    void onFailed(int code);

    void onReloadStart();

    void onReloadEnd();

    boolean onUpdate();
}

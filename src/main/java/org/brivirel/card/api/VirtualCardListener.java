/*
 * Declares the same five callbacks as CardListener; CardService.createCard delivers its card or
 * failure through it.
 */
package org.brivirel.card.api;

public interface VirtualCardListener {
    void onCreated(Card card);

    void onFailed(int code);

    void onReloadStart();

    void onReloadEnd();

    boolean onUpdate();
}

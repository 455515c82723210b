/*
 * Callback pair signalling that a card finished creating and that it was destroyed.
 */
package org.brivirel.card.api;

public interface CardLifecycleCallback {
    void onCreateFinish();

    void onDestroy();
}

/*
 * Contract for a displayable card: its view, two-way typed messages, folding and teardown.
 */
package org.brivirel.card.api;

import android.view.View;

public interface Card {
    View getView();

    void sendMessage(int messageType, String message);

    void setMessageCallback(CardMessageCallback callback);

    void destroy();

    void fold(boolean fold);
}

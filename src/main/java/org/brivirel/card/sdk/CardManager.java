/*
 * Keeps created cards in one static copy-on-write list. CardListenerAdapter adds each card as it
 * is created, and CardClient.removeAllCards destroys them and clears the list while holding the
 * monitor that these writers share.
 */
package org.brivirel.card.sdk;

import java.util.concurrent.CopyOnWriteArrayList;

import org.brivirel.card.api.Card;

/**
 * 管理（增加、删除、查询）Card 的类
 */
public class CardManager {
    private static CopyOnWriteArrayList<Card> cards = new CopyOnWriteArrayList<Card>();

    public static void addCard(Card card) {
        synchronized (CardManager.class) {
            cards.add(card);
        }
    }

    public static void clear() {
        synchronized (CardManager.class) {
            cards.clear();
        }
    }

    /**
     * Returns the live list, not a copy; iterating it sees a snapshot.
     */
    public static CopyOnWriteArrayList<Card> getAllCards() {
        return cards;
    }

    public static void removeCard(Card card) {
        synchronized (CardManager.class) {
            cards.remove(card);
        }
    }
}

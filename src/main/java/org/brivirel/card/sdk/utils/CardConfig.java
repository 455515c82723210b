package org.brivirel.card.sdk.utils;

/**
 * Where the card engine lives: the package of the app that renders the cards.
 */
public class CardConfig {
    private static final String PLATFORM = "com.vivo.card.hybrid";

    public static String getPlatform() {
        return PLATFORM;
    }
}

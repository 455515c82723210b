/*
 * Subtype of Card that adds no members of its own; CardService.createInset returns it.
 */
package org.brivirel.card.api;

public interface Inset extends Card {
}

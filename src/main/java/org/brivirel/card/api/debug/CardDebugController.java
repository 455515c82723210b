package org.brivirel.card.api.debug;

/**
 * The engine's debug controller, as CardService.getCardDebugController hands it out.
 */
public interface CardDebugController {
}

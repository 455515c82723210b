/*
 * Receives click events, each described by category, action and label strings.
 */
package org.brivirel.card.api;

public interface StatisticsListener {
    void onClickEvent(String category, String action, String label);
}

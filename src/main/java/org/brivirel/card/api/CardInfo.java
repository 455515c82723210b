/*
 * Read-only description of a card: title, description, permission texts and minimum platform
 * version.
 */
package org.brivirel.card.api;

import java.util.Collection;

public interface CardInfo {
    String getDescription();

    int getMinPlatformVersion();

    Collection<String> getPermissionDescriptions();

    String getTitle();
}

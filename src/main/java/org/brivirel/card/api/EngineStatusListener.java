/*
 * Notifications that the engine was updated or that the SDK was disabled or enabled.
 */
package org.brivirel.card.api;

public interface EngineStatusListener {
    void onEngineUpdated();

    void onSdkDisabled();

    void onSdkEnabled();
}

package com.vivo.vcodeimpl.event;

/**
 * Told of every event a module triggers.
 */
public interface EventTriggerListener {
    void onEventTrigger(String eventId);
}

package com.vivo.vcodeimpl.event.trigger;

import com.vivo.vcodeimpl.event.EventTriggerListener;

/**
 * The trigger listener a host installs; this app installs none, so there is none.
 */
public final class EventTriggerFactory {
    private static volatile EventTriggerListener listener;

    private EventTriggerFactory() {
    }

    public static EventTriggerListener getListener() {
        return listener;
    }
}

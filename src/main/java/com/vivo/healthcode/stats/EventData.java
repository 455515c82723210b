/*
 * Carries string parameters for one statistics event. The Builder hands its own map to the built
 * EventData, so a later addParam on that builder changes the built event, and a repeated key keeps
 * its last value.
 */
package com.vivo.healthcode.stats;

import java.util.HashMap;

public final class EventData {
    HashMap<String, String> params;

    public EventData(HashMap<String, String> params) {
        this.params = params;
    }

    public static final class Builder {
        private HashMap<String, String> params = new HashMap();

        public final Builder addParam(String key, String value) {
            this.params.put(key, value);
            return this;
        }

        public final EventData build() {
            return new EventData(this.params);
        }
    }
}

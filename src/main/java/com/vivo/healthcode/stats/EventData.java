package com.vivo.healthcode.stats;

import java.util.HashMap;

/**
 * Parameters for one trace event; keys and values are passed to the tracker unchanged.
 */
public final class EventData {
    HashMap<String, String> params;

    public EventData(HashMap<String, String> hashMap) {
        this.params = hashMap;
    }

    public static final class Builder {
        /**
         * build() passes this same map, not a copy. A repeated key keeps its last value.
         */
        private HashMap<String, String> params = new HashMap();

        public final Builder addParam(String str, String str2) {
            this.params.put(str, str2);
            return this;
        }

        public final EventData build() {
            return new EventData(this.params);
        }
    }
}

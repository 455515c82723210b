package com.vivo.vcodeimpl.frequency;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts each module's calls per minute. checkFrequency returns the calls left in this minute,
 * negative once the limit is passed; a limit of 0 or less means no limit.
 */
public final class FrequencyLimiter {
    private static final FrequencyLimiter INSTANCE = new FrequencyLimiter();
    private final Map<String, long[]> windows = new HashMap<>();

    public static FrequencyLimiter getInstance() {
        return INSTANCE;
    }

    public int checkFrequency(String moduleId, int callLimit) {
        if (callLimit <= 0) {
            return Integer.MAX_VALUE;
        }
        long minute = System.currentTimeMillis() / 60000L;
        synchronized (windows) {
            long[] window = windows.get(moduleId);
            if (window == null) {
                window = new long[2];
                windows.put(moduleId, window);
            }
            if (window[0] != minute) {
                window[0] = minute;
                window[1] = 0;
            }
            window[1]++;
            return (int) (callLimit - window[1]);
        }
    }
}

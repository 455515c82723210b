package com.vivo.vcodeimpl.frequency;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts each module's calls per minute. checkFrequency returns the calls left in this minute,
 * negative once the limit is passed; a limit of 0 or less means no limit.
 */
public final class FrequencyLimiter {
    private static final FrequencyLimiter INSTANCE = new FrequencyLimiter();
    private final Map<String, long[]> windows = new ConcurrentHashMap<>();

    public static FrequencyLimiter getInstance() {
        return INSTANCE;
    }

    public int checkFrequency(String moduleId, int callLimit) {
        if (callLimit <= 0) {
            return Integer.MAX_VALUE;
        }
        long minute = System.currentTimeMillis() / 60000L;
        long[] window = windows.computeIfAbsent(moduleId, k -> new long[2]);
        synchronized (window) {
            if (window[0] != minute) {
                window[0] = minute;
                window[1] = 0;
            }
            window[1]++;
            return (int) (callLimit - window[1]);
        }
    }
}

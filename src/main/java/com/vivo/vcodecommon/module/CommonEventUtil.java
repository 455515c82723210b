package com.vivo.vcodecommon.module;

/**
 * Quality events are the tracker's reports about itself; their ids start with
 * {@value #QUALITY_EVENT_PREFIX}.
 */
public final class CommonEventUtil {
    public static final String QUALITY_EVENT_PREFIX = "vcode_quality";

    private CommonEventUtil() {
    }

    public static boolean isQualityEvent(String eventId) {
        return eventId != null && eventId.startsWith(QUALITY_EVENT_PREFIX);
    }
}

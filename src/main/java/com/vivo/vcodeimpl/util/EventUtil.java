package com.vivo.vcodeimpl.util;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodeimpl.constants.AppConstants;

/**
 * Adds the tracker's own params to an event before it is stored: the SDK version.
 */
public final class EventUtil {
    private EventUtil() {
    }

    public static void prepare(TraceEvent event) {
        event.getPierceParams().put("__vcode_ver", AppConstants.VERSION);
    }

    public static void prepare(SingleEvent event) {
        event.getPierceParams().put("__vcode_ver", AppConstants.VERSION);
    }
}

package com.vivo.vcodetransfer;

import java.util.Map;

/**
 * Stand-in for the phone's AI engine binder, which takes the events of modules that report through
 * it. That engine is a host program not rebuilt here: events handed to it are only logged.
 */
public final class EventTransfer {
    private static final EventTransfer INSTANCE = new EventTransfer();

    public static EventTransfer getInstance() {
        return INSTANCE;
    }

    public void singleEvent(String moduleId, String eventId, long startTime, long duration, Map<String, String> params) {
        android.util.Log.i("EventTransfer", "to AI engine: single " + moduleId + " " + eventId);
    }

    public void traceEvent(String moduleId, String eventId, Map<String, String> pierceParams, Map<String, String> params) {
        android.util.Log.i("EventTransfer", "to AI engine: trace " + moduleId + " " + eventId);
    }

    public void dataEvent(String moduleId, String eventId, String fileName, byte[] data, int length) {
        android.util.Log.i("EventTransfer", "to AI engine: data " + moduleId + " " + eventId + " " + length + " bytes");
    }
}

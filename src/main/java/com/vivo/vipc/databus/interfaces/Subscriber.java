/*
 * Callback base for bus responses; Default lazily creates and caches one shared subscriber whose
 * onResponse ignores every response, used when a caller passes none.
 */
package com.vivo.vipc.databus.interfaces;

import com.vivo.vipc.databus.request.Response;

public abstract class Subscriber {
    private static Subscriber sDefault = null;

    public abstract void onResponse(Response response);

    public static Subscriber Default() {
        if (sDefault != null) {
            return sDefault;
        }
        Subscriber unSubscribed = new Subscriber() {
            @Override
            public void onResponse(Response response) {
            }
        };
        sDefault = unSubscribed;
        return unSubscribed;
    }
}

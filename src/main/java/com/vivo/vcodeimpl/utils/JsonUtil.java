/*
 * Serializes any object to JSON, using a new Gson for each call.
 */
package com.vivo.vcodeimpl.utils;

import com.google.gson.Gson;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}

/*
 * Wraps a Gson instance set up for one target class, with complex map keys enabled, HTML escaping
 * disabled and optional string-nesting adapters for chosen classes. Call addTypeAdapter for each
 * class first, then buildGson, before any encode or decode call.
 */
package com.vivo.vcodeimpl.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class JsonCodec<T> {

    private Gson gson;
    private final Class<T> type;
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {
    }.getType();

    private ArrayList<Class<?>> typeAdapters;

    public JsonCodec(final Class<T> clz) {
        type = clz;
    }

    /**
     * gson stays null until this runs, so fromJson, toJson and toMap all need it first. Adapters
     * added after this call take effect only if buildGson is called again.
     */
    public JsonCodec<T> buildGson() {
        final GsonBuilder builder = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .disableHtmlEscaping();
        if (typeAdapters != null) {
            for (final Class clz : typeAdapters) {
                builder.registerTypeAdapter(clz, new GsonTypeAdapter(clz));
            }
        }
        gson = builder.create();
        return this;
    }

    public JsonCodec<T> addTypeAdapter(final Class<?> clz) {
        if (typeAdapters == null) {
            typeAdapters = new ArrayList<>();
        }
        typeAdapters.add(clz);
        return this;
    }

    public T fromJson(final String json) {
        return gson.fromJson(json, type);
    }

    public String toJson(final T value) {
        return gson.toJson(value);
    }

    /**
     * Round-trips the value through JSON text, which flattens its top-level fields into string
     * keys and values.
     */
    public Map<String, String> toMap(final T value) {
        final String json = toJson(value);
        return gson.fromJson(json, MAP_TYPE);
    }
}

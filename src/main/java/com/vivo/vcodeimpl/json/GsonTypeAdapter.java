/*
 * Gson adapter that stores an object of the given class as a JSON string nested inside the outer
 * document, not as a JSON object.
 */
package com.vivo.vcodeimpl.json;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.vivo.vcodecommon.RuleUtil;

import java.lang.reflect.Type;

public class GsonTypeAdapter<T> implements JsonDeserializer<T>, JsonSerializer<T> {
    private static final String TAG = RuleUtil.genTag(GsonTypeAdapter.class);
    private Gson gson;

    private Class<T> type;

    public GsonTypeAdapter(final Class<T> typeClz) {
        type = typeClz;
        gson = new Gson();
    }

    @Override
    public T deserialize(final JsonElement json, final Type typeOfT,
                         final JsonDeserializationContext context) throws JsonParseException {
        // Expects the element to be a string primitive holding JSON, which the inner Gson parses
        // into the target class without any adapters.
        return gson.fromJson(json.getAsString(), type);
    }

    @Override
    public JsonElement serialize(final T src, final Type typeOfSrc,
                                 final JsonSerializationContext context) {
        final String json = gson.toJson(src);
        // For example, an object that serializes to {"a":1} is written as the string "{\"a\":1}".
        return new JsonPrimitive(json);
    }

}

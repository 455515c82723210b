/*
 * Parses the response body into a JSONObject and throws when it is not one.
 */
package com.vivo.vcodeimpl.http;

import org.json.JSONObject;

public class JsonResponseParser implements ResponseParser<JSONObject> {
    @Override
    public JSONObject parse(String body) throws Exception {
        return new JSONObject(body);
    }
}

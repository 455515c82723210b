/*
 * Builds the config fetch for one module and turns the server's reply into a list of ModuleConfig.
 * The request is plain JSON, neither encrypted nor gzipped, and goes to ConfigManager's config
 * URL. Its body carries the version code the module registered with ModuleManager.
 */
package com.vivo.vcodeimpl.config.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.core.ModuleManager;
import com.vivo.vcodeimpl.http.BaseRequest;
import com.vivo.vcodeimpl.http.Request;
import com.vivo.vcodeimpl.http.ResponseCallback;
import com.vivo.vcodeimpl.http.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Asks the config server for a module's configs: POST {"moduleId","versionCode"} to the config
 * URL; the answer is {"code":0,"data":[config...]}, an empty or missing data meaning no change.
 */
public class ConfigRequestTask extends BaseRequest<List<ModuleConfig>> {

    public ConfigRequestTask(String moduleId, ResponseCallback<List<ModuleConfig>> callback) {
        super(moduleId, callback, 10000, 1);
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public Request buildRequest() {
        return new Request.RequestBuilder()
                .setContentType("application/json")
                .setUrl(ConfigManager.getConfigGetUrl())
                .setEncrypt(false)
                .setGzip(false)
                .build();
    }

    @Override
    public byte[] getBody() {
        ModuleInfo info = ModuleManager.getModuleInfo(moduleId);
        try {
            // When the module is not registered, versionCode is null and org.json drops that key,
            // so the server sees only moduleId; a JSONException is rethrown unchecked.
            return new JSONObject().put("moduleId", moduleId)
                    .put("versionCode", info == null ? null : info.getVersionCode())
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ResponseParser<List<ModuleConfig>> createResponseParser() {
        return body -> {
            JSONObject json = new JSONObject(body);
            // A missing code reads as -1, so any reply without code 0 raises a JSONException
            // instead of returning a list.
            if (json.optInt("code", -1) != 0) {
                throw new JSONException("config refused: " + body);
            }
            // A reply with no data key yields null, and an empty data array yields an empty list;
            // both mean nothing changed.
            return json.has("data") ? new Gson().fromJson(json.getJSONArray("data").toString(),
                    new TypeToken<List<ModuleConfig>>() { }.getType()) : null;
        };
    }
}

/*
 * Checks the upload's inputs, sends them as a FileUploadRequest, and maps the JSON reply onto
 * UploadCallback: a legal uri in the data field means success, and anything else is a failure
 * code.
 */
package com.vivo.vcodeimpl.fileupload;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodeimpl.http.ResponseCallback;

import org.json.JSONObject;

public class FileUploader {

    public static void upload(final String moduleId, final byte[] body, String fileName, final UploadCallback callback) {
        // Without a callback, no request is made.
        if (callback == null) {
            return;
        }
        // A bad module id, a null body or an illegal size fails with code 6 synchronously, on the
        // caller's thread, before any request is sent.
        if (!RuleUtil.isLegalModuleId(moduleId) || body == null || !RuleUtil.isLegalFileSize(body.length)) {
            callback.onFailure(6);
            return;
        }
        FileUploadRequest request = new FileUploadRequest(moduleId, body, fileName, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject t) {
                if (t == null) {
                    callback.onFailure(-1);
                    return;
                }
                // optString returns an empty string when data is absent; that fails the uri check
                // and is reported as code 1.
                String uri = t.optString("data");
                if (RuleUtil.isLegalFileUri(uri)) {
                    callback.onSuccess(uri);
                    return;
                }
                callback.onFailure(1);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                callback.onFailure(errorCode);
            }
        });
        request.execute();
    }
}

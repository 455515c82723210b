/*
 * Describes one raw file upload for the shared request code. The body is the file bytes, the URL
 * is the configured file-upload address with the file name as the fn query parameter, and the JSON
 * reply is parsed by JsonResponseParser.
 */
package com.vivo.vcodeimpl.fileupload;

import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.http.BaseRequest;
import com.vivo.vcodeimpl.http.JsonResponseParser;
import com.vivo.vcodeimpl.http.Request;
import com.vivo.vcodeimpl.http.ResponseCallback;
import com.vivo.vcodeimpl.http.ResponseParser;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FileUploadRequest extends BaseRequest<JSONObject> {

    private byte[] body;
    private String fileName;

    public FileUploadRequest(String moduleId, byte[] body, String fileName, ResponseCallback<JSONObject> callback) {
        super(moduleId, callback, 15000, 0);
        this.body = body;
        this.fileName = fileName;
    }

    @Override
    public int getRequestType() {
        return 3;
    }

    @Override
    public Request buildRequest() {
        // The file name is URL-encoded as UTF-8 before it is appended to the query.
        String name = fileName == null ? "" : fileName;
        try {
            // For example, "a b.txt" becomes "a+b.txt", and a null name gives an empty fn value.
            name = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        String url = ConfigManager.getFileUploadUrl().concat("?fn=").concat(name);
        // The request is sent as octet-stream with encryption and gzip turned off.
        Request request = new Request.RequestBuilder()
                .setContentType("application/octet-stream")
                .setUrl(url)
                .setEncrypt(false)
                .setGzip(false)
                .build();
        return request;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public ResponseParser<JSONObject> createResponseParser() {
        return new JsonResponseParser();
    }

}

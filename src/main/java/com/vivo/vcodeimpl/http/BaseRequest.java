/*
 * Runs a POST whose URL and headers come from the subclass's Request and whose bytes come from
 * getBody, and reports exactly one outcome to the callback. All execute calls share one daemon
 * thread, so queued requests run one after another in submission order and do not keep the process
 * alive. Failed connections loop back for another attempt, while an HTTP status or a parse result
 * ends the run.
 */
package com.vivo.vcodeimpl.http;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * One HTTP POST of getBody() to buildRequest()'s URL. execute() sends it on the tracker's network
 * thread; run() sends it on the caller's. A status other than 200, or a body the parser refuses,
 * is a failure; an unreachable server is tried retryTimes more times, then fails with code 1.
 */
public abstract class BaseRequest<T> implements Runnable {
    private static final String TAG = RuleUtil.genTag(BaseRequest.class);
    /**
     * A single thread means a slow request delays every request queued behind it.
     */
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "vcode-network");
        thread.setDaemon(true);
        return thread;
    });
    protected final String moduleId;
    private final ResponseCallback<T> callback;
    /**
     * Applied separately to connecting and to reading, in milliseconds.
     */
    private final int timeout;
    /**
     * Extra attempts after the first; for example, 2 allows up to 3 connections on repeated
     * IOExceptions.
     */
    private final int retryTimes;

    public BaseRequest(String moduleId, ResponseCallback<T> callback, int timeout, int retryTimes) {
        this.moduleId = moduleId;
        this.callback = callback;
        this.timeout = timeout;
        this.retryTimes = retryTimes;
    }

    public abstract int getRequestType();

    public abstract Request buildRequest();

    public abstract byte[] getBody();

    public abstract ResponseParser<T> createResponseParser();

    public void execute() {
        NETWORK.execute(this);
    }

    @Override
    public void run() {
        // Built once per run, while getBody is called again on every attempt.
        Request request = buildRequest();
        for (int attempt = 0; ; attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getContentType());
                if (request.isGzip()) {
                    connection.setRequestProperty("Content-Encoding", "gzip");
                }
                // Closing the stream here flushes it and, with gzip, writes the gzip trailer
                // before the response is read; reading earlier would send a truncated body.
                try (OutputStream out = request.isGzip() ? new GZIPOutputStream(connection.getOutputStream())
                        : connection.getOutputStream()) {
                    out.write(getBody());
                }
                int code = connection.getResponseCode();
                LogUtil.d(TAG, "request " + getRequestType() + " " + moduleId + " -> " + code);
                // A non-200 status fails at once without a retry, even when retries remain.
                if (code != HttpURLConnection.HTTP_OK) {
                    callback.onFailure(code, connection.getResponseMessage());
                    return;
                }
                String body = read(connection.getInputStream());
                T result;
                try {
                    result = createResponseParser().parse(body);
                } catch (Exception e) {
                    // A parse failure is reported with code 200 so it is not mistaken for a
                    // connection failure.
                    callback.onFailure(code, "bad response: " + e.getMessage());
                    return;
                }
                callback.onSuccess(result);
                return;
            } catch (IOException e) {
                // Only IOExceptions come here; if attempts remain, the loop opens a fresh
                // connection.
                if (attempt >= retryTimes) {
                    callback.onFailure(1, String.valueOf(e));
                    return;
                }
            } finally {
                // Runs on every exit path, including a retry, so each attempt's connection is
                // released.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        // Reads until end of stream and decodes the whole body as UTF-8; the stream is closed
        // either way.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

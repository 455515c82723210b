package com.vivo.vcodeimpl.http;

/**
 * A request's result. httpCode is the HTTP status, or 1 when the server could not be reached.
 */
public interface ResponseCallback<T> {
    void onSuccess(T t);

    void onFailure(int httpCode, String error);
}

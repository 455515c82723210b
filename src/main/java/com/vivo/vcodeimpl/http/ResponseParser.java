package com.vivo.vcodeimpl.http;

/**
 * Turns a response body into the request's result; throws when the body is not one.
 */
public interface ResponseParser<T> {
    T parse(String body) throws Exception;
}

/*
 * An immutable set of sending options built with RequestBuilder. build copies the builder's
 * fields, so later builder changes do not affect a Request already built. Unset values stay null
 * or false: no URL, no content type, no encryption and no gzip.
 */
package com.vivo.vcodeimpl.http;

/**
 * Where and how a body is sent. Encrypted bodies need the security-key SDK, which no request of
 * this chain asks for.
 */
public class Request {
    private final String url;
    private final String contentType;
    private final boolean encrypt;
    /**
     * When true, BaseRequest gzips the body and sends a Content-Encoding: gzip header.
     */
    private final boolean gzip;

    private Request(RequestBuilder builder) {
        url = builder.url;
        contentType = builder.contentType;
        encrypt = builder.encrypt;
        gzip = builder.gzip;
    }

    public String getUrl() {
        return url;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isGzip() {
        return gzip;
    }

    /**
     * Setters return the builder so calls can be chained, and build can be called more than once.
     */
    public static class RequestBuilder {
        private String url;
        private String contentType;
        private boolean encrypt;
        private boolean gzip;

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public RequestBuilder setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public RequestBuilder setGzip(boolean gzip) {
            this.gzip = gzip;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}

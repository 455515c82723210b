/*
 * Collects the IOExceptions from repeated connection attempts on a route. The first failure
 * becomes the exception's cause and is kept as the first exception. Each later failure is passed
 * to Util.addSuppressedIfPossible against that first exception and becomes the new last exception.
 */
package com.vivo.network.okhttp3.internal.connection;

import com.vivo.network.okhttp3.internal.Util;

import java.io.IOException;

public final class RouteException extends RuntimeException {
    private IOException firstException;
    private IOException lastException;

    public RouteException(IOException cause) {
        super(cause);
        this.firstException = cause;
        this.lastException = cause;
    }

    public final void addConnectException(IOException e) {
        Util.addSuppressedIfPossible(this.firstException, e);
        this.lastException = e;
    }

    public final IOException getFirstConnectException() {
        return this.firstException;
    }

    public final IOException getLastConnectException() {
        return this.lastException;
    }
}

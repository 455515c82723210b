package com.vivo.network.okhttp3.internal;

/**
 * Helpers that the network library's classes share.
 */
public final class Util {
    private Util() {
    }

    /** Keeps {@code suppressed} on {@code e}, as the connect failures of later routes are kept on the first. */
    public static void addSuppressedIfPossible(Throwable e, Throwable suppressed) {
        e.addSuppressed(suppressed);
    }
}

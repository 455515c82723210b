/*
 * Exposes one global switch that is set to true when the class loads.
 */
package com.vivo.vcodeimpl;

public final class FeatureFlags {

    public static final boolean ENABLED;

    static {
        ENABLED = Boolean.parseBoolean("true");
    }
}

package com.vivo.vcodeimpl.config;

/**
 * Overrides of the tracker's settings, read from the Java system properties (System.setProperty,
 * or -D on a JVM). The server hosts are such settings: a value may be a host or a base URL with its
 * scheme, e.g. -Dcom.vivo.vcode_config_key=http://127.0.0.1:8080.
 */
public final class ConfigProperties {
    private static final ConfigProperties INSTANCE = new ConfigProperties();

    public static ConfigProperties getInstance() {
        return INSTANCE;
    }

    /** The value set for key, else def. pkg names the library the key belongs to. */
    public String getString(String key, String def, String pkg) {
        String value = System.getProperty(key);
        return value == null || value.isEmpty() ? def : value;
    }
}

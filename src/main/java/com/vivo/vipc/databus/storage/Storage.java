package com.vivo.vipc.databus.storage;

import android.os.Bundle;

/** Where the bus keeps request and reply data; call() serves other apps through VipcProvider. */
public interface Storage {
    boolean put(String authority, String schema, String key, byte[] data);

    byte[] take(String authority, String schema, String key);

    Bundle call(String method, Bundle arg);
}

package com.vivo.vcodeimpl.network;

import android.os.Bundle;

/**
 * Told when the connection changes; "network_type" is 1 on wifi, 0 otherwise.
 */
public interface NetworkChangeListener {
    void onNetworkChanged(Bundle changedValues);
}

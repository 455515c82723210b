/*
 * Registers one connectivity receiver for the whole process on the first register call and fans
 * each broadcast out to every listener added so far.
 */
package com.vivo.vcodeimpl.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the system's connectivity broadcasts on to the registered listeners.
 */
public final class ListenerRegistry {
    /**
     * Copy-on-write, so a broadcast loops over a snapshot while register may add to the list.
     */
    private static final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver receiver;

    private ListenerRegistry() {
    }

    /**
     * Synchronized, so concurrent first calls cannot create two receivers. Adding the same
     * listener twice gets it called twice. TrackerConfigImpl's context must be set before the
     * first call.
     */
    public static synchronized void register(NetworkChangeListener listener) {
        listeners.add(listener);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    Bundle bundle = new Bundle();
                    // The value is 1 only when an active network exists, is connected and is wifi;
                    // no active network gives 0. All listeners receive the same Bundle.
                    bundle.putInt("network_type", info != null && info.isConnected()
                            && info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0);
                    for (NetworkChangeListener l : listeners) {
                        l.onNetworkChanged(bundle);
                    }
                }
            };
            TrackerConfigImpl.getInstance().getContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}

/*
 * Android Service that forwards its lifecycle calls to the CardDebugService of a card service it
 * loads through CardServiceLoader, giving it the host set earlier by CardClient.setCardDebugHost.
 * When no debug service is available, onBind returns null and the other callbacks fall back to
 * Service's own behaviour.
 */
package org.brivirel.card.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.brivirel.card.api.debug.CardDebugHost;
import org.brivirel.card.api.debug.CardDebugService;
import org.brivirel.card.sdk.utils.CardServiceLoader;

/**
 * SDK 用的调试 service，将调用转发给加载的卡片服务提供的 CardDebugService
 */
public class SdkCardDebugService extends Service {

    /**
     * Static so that CardClient can set it before Android creates this service; onCreate reads it
     * once.
     */
    private static CardDebugHost debugHost;
    private CardDebugService debugService;

    static void setDebugHost(CardDebugHost host) {
        debugHost = host;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (debugService != null) {
            return debugService.onBind(intent);
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads its own service on the main thread, apart from CardClient's task thread and its
        // sCardService.
        debugService = CardServiceLoader.load(getApplicationContext()).getCardDebugService();
        if (debugService != null) {
            debugService.setCardDebugHost(debugHost);
            debugService.onCreate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (debugService != null) {
            debugService.onDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (debugService != null) {
            return debugService.onStartCommand(intent, flags, startId);
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (debugService != null) {
            return debugService.onUnbind(intent);
        } else {
            return super.onUnbind(intent);
        }
    }
}

/*
 * Adapts an object to CardDebugService by forwarding each lifecycle call to the same-named method
 * on it through ReflectUtil. Failures are logged, and the methods fall back to null, 0 or false.
 * setCardDebugHost does not pass the host directly. It loads the CardClientDebugHost wrapper and
 * the CardDebugHost interface through the class loader from CardUtils, wraps the host, and passes
 * the interface class as the parameter type used to look up the proxy's setter.
 */
package org.brivirel.card.client;

import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Constructor;

import org.brivirel.card.api.debug.CardDebugHost;
import org.brivirel.card.api.debug.CardDebugService;
import org.brivirel.card.sdk.utils.CardUtils;
import org.brivirel.card.sdk.utils.LogUtils;
import org.brivirel.card.sdk.utils.reflect.ReflectUtil;

public class CardClientDebugService implements CardDebugService {
    private static final String logTag = "CardClientDebugService";
    private Object proxy;

    public CardClientDebugService(Object object) {
        proxy = object;
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {
            // Returns null both when the call fails and when the proxy itself returns a null
            // binder.
            return (IBinder) ReflectUtil.invoke(proxy.getClass(), proxy, "onBind", new Class[]{Intent.class}, intent);
        } catch (Exception e) {
            LogUtils.e(logTag, "onBind", e);
        }
        return null;
    }

    @Override
    public void onCreate() {
        try {
            ReflectUtil.invoke(proxy.getClass(), proxy, "onCreate");
        } catch (Exception e) {
            LogUtils.e(logTag, "onCreate", e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            ReflectUtil.invoke(proxy.getClass(), proxy, "onDestroy");
        } catch (Exception e) {
            LogUtils.e(logTag, "onDestroy", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        try {
            // The proxy's start mode is returned; a failure or null result returns 0.
            return (int) ReflectUtil.invoke(proxy.getClass(), proxy, "onStartCommand", new Class[]{Intent.class, int.class, int.class}, intent, flag, startId);
        } catch (Exception e) {
            LogUtils.e(logTag, "onStartCommand", e);
        }
        return 0;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        try {
            // A null result cannot be unboxed to boolean, so it also lands in the catch and gives
            // false.
            return (boolean) ReflectUtil.invoke(proxy.getClass(), proxy, "onUnbind", new Class[]{Intent.class}, intent);
        } catch (Exception e) {
            LogUtils.e(logTag, "onUnbind", e);
            return false;
        }
    }

    @Override
    public void setCardDebugHost(CardDebugHost host) {
        try {
            // Both classes below are resolved through this loader rather than referenced directly,
            // so their identities are the ones this loader defines.
            ClassLoader loader = CardUtils.getClassLoader();

            if (loader != null) {
                Class clazz = loader.loadClass("org.brivirel.card.client.CardClientDebugHost");

                Class hostClazz = loader.loadClass("org.brivirel.card.api.debug.CardDebugHost");
                // Uses the public single-Object constructor that CardClientDebugHost declares.
                Constructor constructor = clazz.getConstructor(new Class[]{Object.class});

                // Wraps host in CardClientDebugHost as loaded by loader; the host itself is stored
                // unchanged inside it.
                Object mHostProxy = constructor.newInstance(host);

                // The explicit hostClazz is the parameter type that selects setCardDebugHost on
                // the proxy.
                ReflectUtil.invoke(proxy.getClass(), proxy, "setCardDebugHost", new Class[]{hostClazz}, mHostProxy);
            } else {
                // With no loader the host is never set, and only a debug line records the fact.
                LogUtils.d(logTag, "setCardDebug.classLoader null");
            }

        } catch (Exception e) {
            LogUtils.e(logTag, "setCardDebug", e);
        }
    }

}

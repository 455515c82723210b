package org.brivirel.card.sdk.utils;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardService;
import org.brivirel.card.api.debug.CardDebugService;
import org.brivirel.card.client.CardClientDebugService;
import org.brivirel.card.client.CardClientImpl;

/**
 * Loads the engine's CardService through the engine's class loader (CardUtils) and hands it on as
 * this SDK's CardService. The engine's objects have the engine's own types, so every call goes
 * over by name: listeners become proxies of the engine's listener types, and the engine's cards
 * and debug service come back in the client wrappers. The service is kept until clearsService.
 */
public class CardServiceLoader {
    private static final String TAG = "CardServiceLoader";
    private static final String ENGINE_SERVICE_CLASS = "org.brivirel.card.engine.CardServiceImpl";
    private static CardService sService;

    public static synchronized CardService load(Context context) {
        if (sService == null) {
            ClassLoader loader = CardUtils.getClassLoader(context);
            if (loader == null) {
                LogUtils.e(TAG, "load: the engine's class loader is missing");
                return null;
            }
            try {
                Object engineService = loader.loadClass(ENGINE_SERVICE_CLASS).getConstructor().newInstance();
                sService = (CardService) bridge(engineService, CardService.class);
            } catch (Exception e) {
                LogUtils.e(TAG, "load: the engine's service failed", e);
            }
        }
        return sService;
    }

    public static synchronized void clearsService() {
        sService = null;
    }

    /** An object of type whose calls go by name and number of arguments to target. */
    private static Object bridge(final Object target, Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            Method targetMethod = find(target.getClass(), method.getName(), method.getParameterTypes().length);
            Object[] values = args == null ? new Object[0] : args;
            for (int i = 0; i < values.length; i++) {
                values[i] = carry(values[i], targetMethod.getParameterTypes()[i]);
            }
            try {
                return carry(targetMethod.invoke(target, values), method.getReturnType());
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    private static Method find(Class<?> clazz, String name, int count) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == count) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }

    /** value as the other side's type: a card or debug service in its wrapper, a listener bridged. */
    private static Object carry(Object value, Class<?> type) {
        if (value == null || !type.isInterface()) {
            return value;
        } else if (type == Card.class) {
            return new CardClientImpl(value);
        } else if (type == CardDebugService.class) {
            return new CardClientDebugService(value);
        }
        return bridge(value, type);
    }
}

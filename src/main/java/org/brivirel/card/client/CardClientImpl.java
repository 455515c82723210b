/*
 * Adapts an object to the Card interface by forwarding each call to the same-named method on it
 * reflectively. Every method first checks that proxy is set, and only logs an error when it is
 * null. Exceptions are logged and swallowed, in which case getView returns null. A successful
 * destroy unregisters this instance from CardManager and clears proxy, so any later call only
 * logs. setMessageCallback wraps the callback in a client callback class loaded through CardUtils'
 * class loader before handing it to the proxy.
 */
package org.brivirel.card.client;

import android.view.View;

import java.lang.reflect.Constructor;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardMessageCallback;
import org.brivirel.card.sdk.CardManager;
import org.brivirel.card.sdk.utils.CardUtils;
import org.brivirel.card.sdk.utils.LogUtils;
import org.brivirel.card.sdk.utils.reflect.ReflectUtil;

public class CardClientImpl implements Card {

    private static final String logTag = "CardClientImpl";

    private Object proxy;

    public CardClientImpl(Object object) {
        proxy = object;
    }


    @Override
    public void destroy() {
        if (proxy == null) {
            LogUtils.e(logTag, "destroy.err: mProxy is null");
        } else {
            try {
                ReflectUtil.invoke(proxy.getClass(), proxy, "destroy");
                // Runs only if the reflective destroy did not throw. On failure the card stays
                // registered and proxy is kept, so destroy can be called again.
                CardManager.removeCard(this);
                // Once proxy is cleared, every later method takes the null branch, so a second
                // destroy only logs.
                proxy = null;
            } catch (Exception e) {
                LogUtils.e(logTag, "destroy", e);
            }
        }
    }

    @Override
    public void fold(boolean isFold) {
        if (proxy == null) {
            LogUtils.e(logTag, "fold.err: mProxy is null");
        } else {
            try {
                // boolean.class selects the fold overload that takes a primitive boolean.
                ReflectUtil.invoke(proxy.getClass(), proxy, "fold", new Class[]{boolean.class}, isFold);
            } catch (Exception e) {
                LogUtils.e(logTag, "foldCard", e);
            }
        }
    }

    @Override
    public View getView() {
        if (proxy == null) {
            LogUtils.e(logTag, "getView.err: mProxy is null");
        } else {
            try {
                // Returns null when the call fails, and also when the result is not a View (the
                // cast throws ClassCastException, which is caught).
                return (View) ReflectUtil.invoke(proxy.getClass(), proxy, "getView");
            } catch (Exception e) {
                LogUtils.e(logTag, "getView.ex:", e);
            }
        }
        return null;
    }

    @Override
    public void sendMessage(int messageType, String message) {
        if (proxy == null) {
            LogUtils.e(logTag, "sendMessage.err: mProxy is null");
        } else {
            try {
                // The explicit int.class and String.class pick sendMessage(int, String) on the
                // proxy.
                ReflectUtil.invoke(proxy.getClass(), proxy, "sendMessage", new Class[]{int.class, String.class}, messageType, message);
            } catch (Exception e) {
                LogUtils.e(logTag, "sendMessage", e);
            }
        }
    }

    @Override
    public void setMessageCallback(CardMessageCallback callback) {
        if (proxy == null) {
            LogUtils.e(logTag, "setMessageCallback.err: mProxy is null");
        } else {
            try {
                LogUtils.d(logTag, "registerMessageCallback:" + callback);
                // When the loader is null the callback is never registered, and only a debug line
                // is logged.
                ClassLoader loader = CardUtils.getClassLoader();
                if (loader != null) {
                    // The wrapper and the interface are both resolved through this loader; the
                    // interface class then serves as the declared parameter type for the lookup.
                    Class clazz = loader.loadClass("org.brivirel.card.client.CardMessageClientCallback");
                    Class takeUIClazz = loader.loadClass("org.brivirel.card.api.CardMessageCallback");
                    Constructor constructor = clazz.getConstructor(new Class[]{Object.class});
                    // Builds the wrapper around callback with its single-Object constructor; a
                    // null callback is passed in as is.
                    Object mTakeUIProxy = constructor.newInstance(callback);
                    ReflectUtil.invoke(proxy.getClass(), proxy, "setMessageCallback", new Class[]{takeUIClazz}, mTakeUIProxy);
                } else {
                    LogUtils.d(logTag, "registerMessageCallback.classLoader null");
                }
            } catch (Exception e) {
                LogUtils.e(logTag, "registerMessageCallback", e);
            }
        }
    }
}

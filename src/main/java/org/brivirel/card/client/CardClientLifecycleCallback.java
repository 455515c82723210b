/*
 * Adapts an object to CardLifecycleCallback. onCreateFinish is forwarded reflectively when proxy
 * is set and any exception is logged, while onDestroy does nothing.
 */
package org.brivirel.card.client;

import org.brivirel.card.api.CardLifecycleCallback;
import org.brivirel.card.sdk.utils.LogUtils;
import org.brivirel.card.sdk.utils.reflect.ReflectUtil;

public class CardClientLifecycleCallback implements CardLifecycleCallback {
    private Object proxy;

    public CardClientLifecycleCallback(Object object) {
        proxy = object;
    }
    @Override
    public void onCreateFinish() {
        // A null proxy skips the call without logging anything.
        if (proxy != null) {
            try {
                ReflectUtil.invoke(proxy.getClass(), proxy, "onCreateFinish");
            } catch (Exception e) {
                LogUtils.e(CardClientLifecycleCallback.class.getSimpleName(), "onCreateFinish.ex:", e);
            }
        }
    }

    @Override
    public void onDestroy() {

    }
}

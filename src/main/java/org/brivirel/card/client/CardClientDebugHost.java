/*
 * Adapts an object to CardDebugHost by forwarding launch to it reflectively, passing explicit
 * Context and String parameter types.
 */
package org.brivirel.card.client;

import android.content.Context;

import org.brivirel.card.api.debug.CardDebugHost;
import org.brivirel.card.sdk.utils.LogUtils;
import org.brivirel.card.sdk.utils.reflect.ReflectUtil;

public class CardClientDebugHost implements CardDebugHost {
    private static final String logTag = "CardClientDebug";
    private Object proxy;

    public CardClientDebugHost(Object object) {
        proxy = object;
    }

    @Override
    public boolean launch(Context context, String params) {
        try {
            // The explicit types pick launch(Context, String). A missing method, a thrown
            // exception or a null result (which cannot be unboxed) ends in the catch, which logs
            // and returns false.
            return (boolean) ReflectUtil.invoke(proxy.getClass(), proxy, "launch", new Class[]{Context.class, String.class}, context, params);
        } catch (Exception e) {
            LogUtils.e(logTag, "CardClientDebugHost.launch.exception");
        }
        return false;
    }
}

/*
 * Adapts an object to CardInfo by calling same-named, no-argument methods on it through
 * ReflectUtil. Failures are logged and give defaults: an empty string for the text getters, 0 for
 * the version, and null for the permission collection. Callers must therefore null-check
 * getPermissionDescriptions.
 */
package org.brivirel.card.client;

import java.util.Collection;

import org.brivirel.card.api.CardInfo;
import org.brivirel.card.sdk.utils.LogUtils;
import org.brivirel.card.sdk.utils.reflect.ReflectUtil;

public class CardClientInfo implements CardInfo {
    private static final String logTag = "CardClientInfo";
    private Object proxy;

    public CardClientInfo(Object object) {
        proxy = object;
    }
    @Override
    public String getDescription() {
        try {
            return (String) ReflectUtil.invoke(proxy.getClass(), proxy, "getDescription");
        } catch (Exception e) {
            LogUtils.e(logTag, "getDescription.ex:", e);
        }
        return "";
    }

    @Override
    public int getMinPlatformVersion() {
        try {
            // A null result cannot be unboxed to int, so it ends in the catch and gives 0.
            return (int) ReflectUtil.invoke(proxy.getClass(), proxy, "getMinPlatformVersion");
        } catch (Exception e) {
            LogUtils.e(logTag, "getMinPlatformVersion.ex:", e);
        }
        return 0;
    }

    @Override
    public Collection<String> getPermissionDescriptions() {
        try {
            // The cast is unchecked: element types are not verified, so a collection holding other
            // types fails only when one of its elements is read as a String.
            return (Collection<String>) ReflectUtil.invoke(proxy.getClass(), proxy, "getPermissionDescriptions");
        } catch (Exception e) {
            LogUtils.e(logTag, "getMinPlatformVersion.ex:", e);
        }
        return null;
    }

    @Override
    public String getTitle() {
        try {
            return (String) ReflectUtil.invoke(proxy.getClass(), proxy, "getTitle");
        } catch (Exception e) {
            LogUtils.e(logTag, "getTitle.ex:", e);
        }
        return "";
    }
}

/*
 * Adapts an arbitrary object to AppInfo by calling same-named, no-argument methods on it through
 * ReflectUtil. Any exception is swallowed, including the NullPointerException thrown when proxy is
 * null. The getter then falls back to an empty string or 0, so a caller cannot tell a failure from
 * a real empty value.
 */
package org.brivirel.card.client;

import org.brivirel.card.api.AppInfo;
import org.brivirel.card.sdk.utils.reflect.ReflectUtil;

public class AppClientInfo extends AppInfo {
    private Object proxy;

    public AppClientInfo(Object object) {
        // The overrides below read from proxy, not from the values passed to the superclass here.
        super("", "", "", 0, 0);
        this.proxy = object;
    }

    @Override
    public int getMinPlatformVersion() {
        try {
            // A null result throws NullPointerException when unboxed to int; the catch turns that
            // into 0.
            return (Integer) ReflectUtil.invoke(proxy.getClass(), proxy, "getMinPlatformVersion");
        } catch (Exception e) {
            // ignored
        }
        return 0;
    }

    @Override
    public String getName() {
        try {
            return (String) ReflectUtil.invoke(proxy.getClass(), proxy, "getName");
        } catch (Exception e) {
            // ignored
        }
        return "";
    }

    @Override
    public String getPackage() {
        try {
            return (String) ReflectUtil.invoke(proxy.getClass(), proxy, "getPackage");
        } catch (Exception e) {
            // ignored
        }
        return "";
    }

    @Override
    public int getVersionCode() {
        try {
            // Same unboxing rule as getMinPlatformVersion: a null or failed result yields 0.
            return (int) ReflectUtil.invoke(proxy.getClass(), proxy, "getVersionCode");
        } catch (Exception e) {
            // ignored
        }
        return 0;
    }

    @Override
    public String getVersionName() {
        try {
            return (String) ReflectUtil.invoke(proxy.getClass(), proxy, "getVersionName");
        } catch (Exception e) {
            // ignored
        }
        return "";
    }
}

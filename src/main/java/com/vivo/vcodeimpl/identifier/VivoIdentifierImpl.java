/*
 * Reaches the class named by REFLECT_CLASS through reflection, loading it lazily and caching each
 * Method handle after its first lookup. isSupported loads the class, with a limited number of
 * attempts, and invokes its static isSupported(Context). The OAID, VAID and AAID getters work only
 * when not oversea and go through isSupported first. getGUID works only oversea and loads the
 * class itself. init must run first, because mContext is the argument to every reflective call.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class VivoIdentifierImpl implements IIdentifier {
    private static final String TAG = RuleUtil.genTag(VivoIdentifierImpl.class);
    private static final String REFLECT_CLASS = "com.vivo.identifier.IdentifierManager";
    public static final int MAX_REFLECT_COUNT = 3;

    private Context mContext;

    private Method mIsSupport;
    private Method mGetOAID;
    private Method mGetVAID;
    private Method mGetAAID;
    private Method mGetGUID;
    private Class<?> mIdentifierClass;
    /**
     * Counts Class.forName attempts for this instance, shared by getGUID and isSupported. Since
     * the check is count > 3, loads happen at counts 0, 1, 2 and 3, so four attempts are made
     * before giving up.
     */
    private AtomicInteger sReflectCount = new AtomicInteger(0);

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public String getOAID() {
        //Default OAID is empty
        String oaid = "";
        // Oversea devices get null before any reflection, unlike the empty-string default used
        // when the lookup fails.
        if (SystemUtil.isOversea()) {
            return null;
        }

        if (isSupported()) {
            try {
                // mIdentifierClass was loaded by the isSupported call just above.
                if (mIdentifierClass != null) {
                    if (mGetOAID == null) {
                        mGetOAID = mIdentifierClass.getMethod("getOAID", Context.class);
                    }
                    if (mGetOAID != null) {
                        // invoke with a null receiver calls the static method; a wrong return type
                        // throws ClassCastException, which is caught and leaves an empty string.
                        oaid = (String) mGetOAID.invoke(null, mContext);
                    }
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "get oaid failed " + e);
            }
        }
        return oaid;
    }

    @Override
    public String getVAID() {
        //Default VAID is empty
        if (SystemUtil.isOversea()) {
            return null;
        }

        String vaid = "";
        // Same pattern as getOAID: the class is loaded by isSupported, the handle is cached, and
        // any reflective failure leaves an empty string.
        if (isSupported()) {
            try {
                if (mIdentifierClass != null) {
                    if (mGetVAID == null) {
                        mGetVAID = mIdentifierClass.getMethod("getVAID", Context.class);
                    }
                    if (mGetVAID != null) {
                        vaid = (String) mGetVAID.invoke(null, mContext);
                    }
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "get vaid failed " + e);
            }
        }
        return vaid;
    }

    @Override
    public String getAAID() {
        //Default AAID is empty
        if (SystemUtil.isOversea()) {
            return null;
        }

        String aaid = "";
        if (isSupported()) {
            try {
                if (mIdentifierClass != null) {
                    if (mGetAAID == null) {
                        mGetAAID = mIdentifierClass.getMethod("getAAID", Context.class);
                    }
                    if (mGetAAID != null) {
                        aaid = (String) mGetAAID.invoke(null, mContext);
                    }
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "get aaid failed " + e);
            }
        }
        return aaid;
    }

    @Override
    public String getGUID() {
        //Default GUID is empty
        if (!SystemUtil.isOversea()) {
            return null;
        }

        String guid = "";
        try {
            if (mIdentifierClass == null) {
                if (sReflectCount.get() > MAX_REFLECT_COUNT) {
                    LogUtil.i(TAG, "not support identifier, because identifier not exsist");
                    return null;
                }
                // Count the attempt before loading, so failed lookups are limited too
                sReflectCount.getAndIncrement();
                // If forName throws, mIdentifierClass stays null and the catch returns an empty
                // string; the next call retries until the count runs out.
                mIdentifierClass = Class.forName(REFLECT_CLASS);
            }

            if (mIdentifierClass != null) {
                if (mGetGUID == null) {
                    mGetGUID = mIdentifierClass.getMethod("getGUID", Context.class);
                }
                if (mGetGUID != null) {
                    guid = (String) mGetGUID.invoke(null, mContext);
                }
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "get guid failed " + e);
        }
        return guid;
    }

    @Override
    public boolean isSupported() {
        boolean isSupport = false;
        try {
            if (mIdentifierClass == null) {
                if (sReflectCount.get() > MAX_REFLECT_COUNT) {
                    LogUtil.i(TAG, "not support identifier, because identifier not exsist");
                    return false;
                }
                // Count the attempt before loading, so failed lookups are limited too
                sReflectCount.getAndIncrement();
                mIdentifierClass = Class.forName(REFLECT_CLASS);
            }
            if (mIdentifierClass != null) {
                if (mIsSupport == null) {
                    mIsSupport = mIdentifierClass.getMethod("isSupported", Context.class);
                }
            }
            if (mIsSupport != null) {
                // The boxed result is unboxed here; a null return throws, is caught, and yields
                // false.
                isSupport = (boolean) mIsSupport.invoke(null, mContext);
            }
        }catch (Exception e) {
            LogUtil.i(TAG, "getIsSupport failed " + e);
        }
        return isSupport;
    }
}

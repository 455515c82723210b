/*
 * Singleton that caches the OAID, VAID, AAID and GUID, seeded from IdentifierStore when it is
 * built and written back whenever the chosen backend returns a new non-empty value. init picks the
 * backend and must run before the identifier getters, which return null until then. getAdInfo
 * keeps its own static cache of advertising info, and static time and failure-count fields
 * throttle how often AdvertisingIdManager is asked.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.storage.cache.IdentifierStore;

import java.util.concurrent.atomic.AtomicInteger;

public class IdentifierManager {
    private static final String TAG = RuleUtil.genTag(IdentifierManager.class);

    private IIdentifier mIdentifier;
    private Context mContext;

    private String mVaid;
    private String mOaid;
    private String mAaid;
    private String mGuid;
    private static AdInfo sAdInfo;
    /**
     * Time of the last successful fetch or of the third failure in a row; starting at zero means
     * the first oversea call always fetches.
     */
    private static long sLastTime = 0;
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long GET_GAID_INTERVAL = 60 * 60 * 1000;
    private static final int GET_GAID_FAIL_COUNT = 3;
    private static AtomicInteger getGaidFailCount = new AtomicInteger(0);

    private IdentifierManager() {
        mVaid = IdentifierStore.INSTANCE.getVaid();
        mOaid = IdentifierStore.INSTANCE.getOaid();
        mAaid = IdentifierStore.INSTANCE.getAaid();
        mGuid = IdentifierStore.INSTANCE.getGuid();
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization runs
     * once, so the constructor runs once.
     */
    static class Holder {
        private static final IdentifierManager INSTANCE = new IdentifierManager();

        private Holder() {}
    }

    public static IdentifierManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Every third failure starts a pause: after failures one and two sLastTime is unchanged, so
     * the next call retries; the third sets sLastTime to now and resets the count, so fetches stop
     * for an hour.
     */
    private void getGaidFail() {
        if (getGaidFailCount.incrementAndGet() >= GET_GAID_FAIL_COUNT) {
            sLastTime = System.currentTimeMillis();
            getGaidFailCount.set(0);
        }
    }

    /**
     * Returns the cached advertising info, refreshing it at most once per interval (oversea only).
     */
    public AdInfo getAdInfo() {
        if (!SystemUtil.isOversea()) {
            return null;
        }
        // Math.abs makes a clock moved back by more than an hour trigger a refresh too.
        if (Math.abs(System.currentTimeMillis() - sLastTime) > GET_GAID_INTERVAL) {
            try {
                AdInfo adInfo = AdvertisingIdManager.getAdvertisingIdInfo(mContext);
                if (adInfo != null) {
                    sAdInfo = adInfo;
                    sLastTime = System.currentTimeMillis();
                } else {
                    getGaidFail();
                }
            } catch (Exception ex) {
                LogUtil.e(TAG, "get gaid error! " + ex);
                getGaidFail();
            }
        }
        // When throttled or failing, the previous result is returned, which is null if no fetch
        // has succeeded yet.
        return sAdInfo;
    }

    public String getOAID() {
        if (mIdentifier == null) {
            return null;
        }
        String oaid = mIdentifier.getOAID();
        // Only a non-empty value that differs from the cache replaces it and is persisted; an
        // empty result keeps the last known ID.
        if (oaid != null && !TextUtils.isEmpty(oaid) && !mOaid.equals(oaid)) {
            mOaid = oaid;
            IdentifierStore.INSTANCE.setOaid(oaid);
        }

        return mOaid;
    }

    public String getVAID() {
        if (mIdentifier == null) {
            return null;
        }

        String vaid = mIdentifier.getVAID();
        if (vaid != null && !TextUtils.isEmpty(vaid) && !mVaid.equals(vaid)) {
            mVaid = vaid;
            IdentifierStore.INSTANCE.setVaid(vaid);
        }

        return mVaid;
    }

    public String getAAID() {
        if (mIdentifier == null) {
            return null;
        }

        String aaid = mIdentifier.getAAID();
        if (aaid != null && !TextUtils.isEmpty(aaid) && !mAaid.equals(aaid)) {
            mAaid = aaid;
            IdentifierStore.INSTANCE.setAaid(aaid);
        }

        return mAaid;
    }

    public String getGUID() {
        // GUID is only offered oversea, checked before the backend is consulted.
        if (!SystemUtil.isOversea()) {
            return null;
        }

        if (mIdentifier == null) {
            return null;
        }

        String guid = mIdentifier.getGUID();
        if (guid != null && !TextUtils.isEmpty(guid) && !mGuid.equals(guid)) {
            mGuid = guid;
            IdentifierStore.INSTANCE.setGuid(guid);
        }

        return mGuid;
    }

    public void init(Context context) {
        mContext = context;
        // MSA is used only when its JLibrary class loads and the device is not oversea; every
        // other case falls back to the Vivo reflection backend.
        if (isBunIdentifier() && !SystemUtil.isOversea()) {
            mIdentifier =  new MsaIdentifierImpl();
        } else {
            mIdentifier = new VivoIdentifierImpl();
        }
        mIdentifier.init(context);
    }

    private static boolean isBunIdentifier() {
        boolean result = false;
        try {
            // Class.forName throws when the class is absent rather than returning null, so the
            // catch is what yields false.
            if (Class.forName("com.bun.miitmdid.core.JLibrary") != null) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "JLibrary class not found");
        }
        return result;
    }
}

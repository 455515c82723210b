/*
 * Adapts the MSA SDK to IIdentifier. init calls JLibrary.InitEntry, then MdidSdkHelper.InitSdk
 * with a callback, and records success from the returned code. The SDK hands an IdSupplier to that
 * callback, which stores it. The OAID, AAID and VAID getters read through the supplier only while
 * isSupported holds, and return an empty string otherwise; GUID is always null.
 */
package com.vivo.vcodeimpl.identifier;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

public class MsaIdentifierImpl implements IIdentifier {
    private static final String TAG = RuleUtil.genTag(MsaIdentifierImpl.class);

    // Init result codes returned by MdidSdkHelper.InitSdk
    private static final int INIT_ERROR_MANUFACTURER_NOSUPPORT = 1008611;
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    private static final int INIT_ERROR_LOAD_CONFIGFILE = 1008613;
    private static final int INIT_ERROR_RESULT_DELAY = 1008614;
    private static final int INIT_HELPER_CALL_ERROR = 1008615;

    /**
     * Null until the SDK callback delivers a supplier, and until then every getter returns an
     * empty string.
     */
    private IdSupplier supplier;
    private boolean isInitSuccess = false;

    @Override
    public void init(Context context) {
        try {
            JLibrary.InitEntry(context);
        } catch (Throwable e) {
            LogUtil.e(TAG, e.toString());
        }
        // If InitSdk throws, code stays -1, which the check below counts as failure.
        int code = -1;
        try{
            LogUtil.i(TAG, "init msa sdk");
            code = MdidSdkHelper.InitSdk(context, true, new IdentifierCallbackImpl());
        } catch (Throwable e){
            LogUtil.e(TAG, e.toString());
        }

        LogUtil.i(TAG, "init msa code: " + code);

        // INIT_ERROR_RESULT_DELAY is not listed, so a delayed result counts as success, and the
        // supplier arrives later through the callback.
        if (code == -1 || code == INIT_ERROR_MANUFACTURER_NOSUPPORT
                || code == INIT_ERROR_DEVICE_NOSUPPORT || code == INIT_ERROR_LOAD_CONFIGFILE
                || code == INIT_HELPER_CALL_ERROR) {
            isInitSuccess = false;
        } else {
            isInitSuccess = true;
        }
    }

    @Override
    public String getOAID() {
        if (isSupported()) {
            return supplier.getOAID();
        }
        return "";
    }

    @Override
    public String getAAID() {
        if (isSupported()) {
            return supplier.getAAID();
        }
        return "";
    }

    @Override
    public String getVAID() {
        if (isSupported()) {
            return supplier.getVAID();
        }
        return "";
    }

    @Override
    public String getGUID() {
        return null;
    }

    @Override
    public boolean isSupported() {
        // Needs both a delivered supplier and a successful init before the supplier's own flag is
        // trusted.
        if (supplier == null || !isInitSuccess) {
            return false;
        }
        return supplier.isSupported();
    }

    class IdentifierCallbackImpl implements IIdentifierListener {
        @Override
        public void OnSupport(boolean isSupport, IdSupplier supplier) {
            // The supplier is stored even when isSupport is false; isSupported later asks the
            // supplier itself.
            MsaIdentifierImpl.this.supplier = supplier;
        }
    }
}

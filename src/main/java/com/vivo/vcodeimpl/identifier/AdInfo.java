/*
 * Immutable pair of an advertising ID and its limit-ad-tracking flag; the constructor is
 * package-private, so only code in this package creates instances.
 */
package com.vivo.vcodeimpl.identifier;

public final class AdInfo {
    private final String mGaid;
    private final boolean mGaidLimited;

    AdInfo(String gaid, boolean isGaidLimited) {
        this.mGaid = gaid;
        mGaidLimited = isGaidLimited;
    }

    public final String getGaid() {
        return mGaid;
    }

    /**
     * @return whether user has limited ad tracking.
     */
    public final boolean isGaidLimited() {
        return mGaidLimited;
    }
}

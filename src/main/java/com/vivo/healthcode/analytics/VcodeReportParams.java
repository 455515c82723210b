/*
 * Holds the string key/value parameters attached to an analytics event, built step by step through
 * Builder.
 */
package com.vivo.healthcode.analytics;

import java.util.HashMap;

public class VcodeReportParams {
    private HashMap<String, String> mParams;

    public VcodeReportParams(HashMap<String, String> params) {
        mParams = params;
    }

    public HashMap<String, String> getParams() {
        return mParams;
    }

    public static class Builder {
        private HashMap<String, String> mParams = new HashMap<>();

        public Builder addParams(String key, String value) {
            mParams.put(key, value);
            return this;
        }

        public VcodeReportParams build() {
            // The built object keeps the builder's own map rather than a copy, so addParams calls
            // made after build also show up in it.
            return new VcodeReportParams(mParams);
        }
    }
}

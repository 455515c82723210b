package android.util;

import android.os.SystemProperties;

import java.util.Arrays;

/**
 * Stand-in for the vendor ROM's feature query (not on a stock phone): a feature is supported when the
 * ROM lists it in the system property "ro.vivo.features" (comma-separated); a stock phone lists none.
 */
public class FtFeature {
    public static boolean isFeatureSupport(String feature) {
        return Arrays.asList(SystemProperties.get("ro.vivo.features", "").split(",")).contains(feature);
    }
}

package com.vivo.vcodecommon;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;

/**
 * Facts about the device: its sales region (system property {@value #REGION_PROPERTY}, "CN" when
 * unset), the PC test switch and the free space on the data partition.
 */
public final class SystemUtil {
    public static final String REGION_PROPERTY = "ro.product.country.region";

    private SystemUtil() {
    }

    public static boolean isOversea() {
        return !"CN".equals(SystemProperties.get(REGION_PROPERTY, "CN"));
    }

    /** True while a PC test tool is attached (persist.vcode.pctest=1). */
    public static boolean getPcTestConnection() {
        return SystemProperties.getBoolean("persist.vcode.pctest", false);
    }

    public static String getCountryCode(Context context) {
        return SystemProperties.get(REGION_PROPERTY, context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    /** Free bytes on the data partition, 0 when unknown. */
    public static long getAvailableMemorySize() {
        try {
            return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}

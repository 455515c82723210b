package com.vivo.vcodecommon;

import android.text.TextUtils;

/**
 * Tags and the rules the tracker checks its input against.
 */
public final class RuleUtil {
    /** Largest file a data event may upload: 5 MiB. */
    public static final int MAX_FILE_SIZE = 5 * 1024 * 1024;

    private RuleUtil() {
    }

    public static String genTag(Class<?> clz) {
        return genTag(clz.getSimpleName());
    }

    public static String genTag(String name) {
        return "VCode." + name;
    }

    /** A module id is 1 to 32 letters, digits or underscores, e.g. "A673". */
    public static boolean isLegalModuleId(String moduleId) {
        return moduleId != null && moduleId.matches("[A-Za-z0-9_]{1,32}");
    }

    public static boolean isLegalFileUri(String uri) {
        return !TextUtils.isEmpty(uri) && !"null".equals(uri);
    }

    public static boolean isLegalFileSize(int size) {
        return size > 0 && size <= MAX_FILE_SIZE;
    }
}

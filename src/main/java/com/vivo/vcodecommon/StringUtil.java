/*
 * Joins the parts in order with a StringBuilder; a null part is appended as "null".
 */
package com.vivo.vcodecommon;

public final class StringUtil {
    private StringUtil() {
    }

    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}

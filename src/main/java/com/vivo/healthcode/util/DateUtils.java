/*
 * Formats a Date as a long date string with the ICU DateFormat for the default locale.
 */
package com.vivo.healthcode.util;

import android.icu.text.DateFormat;
import android.text.TextUtils;

import java.util.Date;

import vivo.util.VLog;

public final class DateUtils {

    private static String TAG = "DateUtils";
    /**
     * Returns an empty string for a null date or when formatting throws, never null.
     */
    public static String formatDate(Date date) {
        String dateStr = "";
        if (date == null) {
            return dateStr;
        }
        boolean isZH = TextUtils.equals(CommonUtils.getCurrentLanguage(), "zh_CN");
        try {
            DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
            dateStr = format.format(date);
        } catch (Exception e) {
            VLog.w(TAG, "formatDate happen error:" + e.getMessage());
        }
        return dateStr;
    }
}

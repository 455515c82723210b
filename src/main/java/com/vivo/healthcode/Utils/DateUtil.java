/*
 * Formats a Date as a long, locale-dependent date string using the ICU DateFormat.
 */
package com.vivo.healthcode.Utils;

import android.icu.text.DateFormat;
import android.text.TextUtils;

import com.vivo.healthcode.util.CommonUtils;

import java.util.Date;

public class DateUtil {
    private static String TAG = "DateUtils";

    public static final String FORMAT_YEAR_MONTH_DAY_CN = "yyyy年MM月dd日";
    public static final String FORMAT_YEAR_MONTH_DAY_OTHER = "yyyy/MM/dd";

    public static String formatDateToString(Date date) {
        String time = "";
        if (date == null) {
            return time;
        }
        if (TextUtils.equals(CommonUtils.getCurrentLanguage(), "zh_CN")) {

        }
        // A null date or a formatting exception yields the empty string rather than null, so
        // callers can display the result directly.
        try {
            DateFormat sdf = DateFormat.getDateInstance(DateFormat.LONG);
            time = sdf.format(date);
        } catch (Exception e) {
            LogUtils.w(TAG, "formatDate happen error:" + e.getMessage());
        }

        return time;
    }

}

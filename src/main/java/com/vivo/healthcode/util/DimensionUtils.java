/*
 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating: 10 dp at density
 * 2.75 gives 27.5 + 0.5, so 28 px.
 */
package com.vivo.healthcode.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DimensionUtils {

    /**
     * Uses the system density, so no Context is needed.
     */
    public static int dpToPx(int value) {
        return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    public static int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }
}

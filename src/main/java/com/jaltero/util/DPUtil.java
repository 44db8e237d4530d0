package com.jaltero.util;

import android.content.Context;

/**
 * Density conversions.
 */
public class DPUtil {

    /**
     * dp to pixels, rounded to the nearest pixel: 10 dp at density 1.5 gives 15 px.
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}

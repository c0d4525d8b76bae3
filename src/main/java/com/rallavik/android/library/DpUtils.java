/*
 * Converts dp to whole pixels as dp times the display density, rounded, so 3 dp at density 1.5
 * gives 5.
 */
package com.rallavik.android.library;

import android.content.Context;

public class DpUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

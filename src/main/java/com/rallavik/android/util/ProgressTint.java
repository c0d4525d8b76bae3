/*
 * Tints the indeterminate drawable of a ProgressBar with a color resource, using SRC_IN so the
 * drawable keeps its shape but takes that color; a null bar is skipped.
 */
package com.rallavik.android.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;

public class ProgressTint {

    public static void setProgressTint(Context context, int colorRes, ProgressBar progressBar) {
        int color = context.getResources().getColor(colorRes);
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;

        if (progressBar != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(color, mode);
        }
    }
}

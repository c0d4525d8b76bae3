/*
 * A single helper that reads the width from the activity's resource display metrics.
 */
package com.rallavik.android.library;

import android.app.Activity;

public class ApiRequest {

    /**
     * The screen's width in pixels.
     */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}

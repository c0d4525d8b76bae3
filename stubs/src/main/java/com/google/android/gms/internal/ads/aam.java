/*
 * Stand-in for the ads SDK's obfuscated internal logger (internal.ads.aam).
 */
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class aam {

    private static final String TAG = "Ads";

    private aam() {
    }

    /**
     * Logs a warning with its cause.
     */
    public static void b(String message, Throwable cause) {
        Log.w(TAG, message, cause);
    }
}

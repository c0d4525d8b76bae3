/*
 * Static helpers that read the active network from ConnectivityManager. isConnected treats a
 * missing, unavailable or unconnected network as offline. checkConnection reports that state and,
 * when offline, starts NoInternetScreen for a result with request code 3000, which
 * InternetCheckActivity uses to detect recovery.
 */
package com.rallavik.android.library.internet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class provides helper methods for internet connection.
 */

public class InternetUtils {

    public static boolean isConnected(Context appContext) {
        try {
            // Each call queries the active network again. A null manager, or a network that goes
            // null between calls, raises NullPointerException, which is reported as not connected.
            return getActiveNetworkInfo(appContext) != null
                    && getActiveNetworkInfo(appContext).isAvailable()
                    && getActiveNetworkInfo(appContext).isConnected();
        } catch (NullPointerException e) {
            return false;
        }
    }

    public static boolean checkConnection(Activity screen) {
        if (!isConnected(screen)) {
            openNoInternetScreen(screen);
            return false;
        } else {
            return true;
        }
    }

    public static void openNoInternetScreen(Activity screen) {
        Intent intent = new Intent(screen, NoInternetScreen.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing NoInternetScreen in the task has the
        // activities above it closed and is reused, so no second copy is created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // request code 3000 is checked in InternetCheckActivity.onActivityResult
        screen.startActivityForResult(intent, 3000);
    }

    private static NetworkInfo getActiveNetworkInfo(Context appContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }


}

/*
 * Opens the system share chooser with plain text, either a fixed app link or a link to one
 * activity built from the website URL.
 */
package com.rallavik.android.util;

import android.content.Context;
import android.content.Intent;

import com.rallavik.android.R;
import com.rallavik.api.ServerConfig;

public class ShareHelper {

    public static void shareApp(Context context) {
        String message = "app.example/android";
        String chooserTitle = context.getString(R.string.share_rallavik);

        ShareHelper.share(context, message, chooserTitle);
    }

    public static void shareActivity(Context context, long activityId, String activityName) {

        String message = context.getString(R.string.share_activity);
        // For example, name "hike" and id 42 give the website URL followed by "/hike/42"; the name
        // is inserted as given.
        String shareUrl = ServerConfig.getWebsiteUrl() + "/" + activityName + "/" + activityId;
        ShareHelper.share(context, shareUrl, message);
    }

    /**
     * Despite the parameter names, shareUrl becomes the shared text and message becomes the
     * chooser title. Any exception from starting the chooser is caught and dropped, so nothing is
     * shown and the caller is not told.
     */
    private static void share(Context context, String shareUrl, String message) {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareUrl);
            context.startActivity(Intent.createChooser(emailIntent, message));
        } catch (Exception e) {
        }
    }

}

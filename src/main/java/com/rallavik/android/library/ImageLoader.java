/*
 * Turns a user, or just a Facebook id, into a round picture in an ImageView. loadPicture takes the
 * user's Facebook id and hands over to loadFacebookPicture, which sizes a square in pixels and
 * lets Glide fetch and crop the image.
 */
package com.rallavik.android.library;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rallavik.api.ServerConfig;
import com.rallavik.api.model.BaseUser;

/**
 * Loads profile pictures, cropped round, from ServerConfig.pictureUrl by Facebook id.
 */
public class ImageLoader {

    public static void loadPicture(Context context, BaseUser user, ImageView view, int sizeDp) {
        loadFacebookPicture(context, user.getFacebookId(), view, sizeDp);
    }

    public static void loadFacebookPicture(Context context, Long facebookId, ImageView view, int sizeDp) {
        // The size arrives in dp and is converted once, so 40 dp at density 2 asks Glide for an 80
        // by 80 image.
        int sizePx = DpUtils.dpToPx(context, sizeDp);
        RequestOptions options = RequestOptions.circleCropTransform().override(sizePx, sizePx);
        // The id is appended to pictureUrl as text; a null Long appends "null".
        Glide.with(context)
                .load(ServerConfig.pictureUrl + facebookId)
                .apply(options)
                .into(view);
    }
}

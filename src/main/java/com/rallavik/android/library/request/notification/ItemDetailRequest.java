/*
 * Sends a NotificationToken's string form to the set-token URL, with an optional listener. Every
 * callback checks the listener for null first, so the two-argument constructor gives a send whose
 * reply is ignored and never parsed.
 */
package com.rallavik.android.library.request.notification;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.NotificationToken;

public class ItemDetailRequest extends ApiTask {

    private ItemDetailListener listener;

    public ItemDetailRequest(Context context, NotificationToken token) {
        // This delegates with a null listener, so all three callbacks then do nothing.
        this(context, token, null);
    }

    public ItemDetailRequest(Context context, NotificationToken token, ItemDetailListener listener) {
        super(context, NotificationToken.NotificationTokenEndpoints.setTokenUrl, token.toString());
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String responseString) {
        // The reply is parsed into a NotificationToken only when a listener exists to receive it.
        if (listener != null) {
            NotificationToken token = new NotificationToken(responseString);
            listener.onTokenSent(token);
        }
    }

    @Override
    protected void onException(Exception e) {
        if (listener != null) {
            listener.onTokenException(e);
        }
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        if (listener != null) {
            listener.onTokenError(errorCode);
        }
    }

    public interface ItemDetailListener {

        void onTokenSent(NotificationToken token);

        void onTokenException(Exception exception);

        void onTokenError(ErrorCode errorCode);
    }
}

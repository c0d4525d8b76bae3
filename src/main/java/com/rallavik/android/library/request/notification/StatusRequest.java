/*
 * Calls the delete-key URL with no body and reduces the result to three listener calls that take
 * no arguments. On success the reply body is ignored, an exception maps to onFailure, and a server
 * error code maps to onCancel, so both the exception and the code are dropped.
 */
package com.rallavik.android.library.request.notification;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.NotificationToken;

public class StatusRequest extends ApiTask {

    private StatusListener listener;

    public StatusRequest(Context context) {
        String url = NotificationToken.NotificationTokenEndpoints.deleteKeyUrl;
        initWithUrl(context, url);
    }

    /**
     * This must be set before the call finishes, because the callbacks do not check for null.
     */
    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String responseString) {
        listener.onSuccess();
    }

    @Override
    protected void onException(Exception e) {
        listener.onFailure();
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        listener.onCancel();
    }

    public interface StatusListener {

        void onSuccess();

        void onFailure();

        void onCancel();
    }
}

/*
 * Sends one notification's id as decimal text to the opened path and ignores the outcome, because
 * all three callbacks are empty.
 */
package com.rallavik.android.library.request.notification;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Notification;
import com.rallavik.api.model.NotificationDetails;

public class MemberRemoveRequest extends ApiTask {

    public MemberRemoveRequest(Context context, NotificationDetails details) {
        // Only the notification id is sent, and the details object is used just to read it.
        super(context, Notification.NotificationEndpoints.openedPath, "" + details.getNotificationId());
    }

    @Override
    protected void onSuccess(String responseString) {
    }

    @Override
    protected void onException(Exception e) {
    }

    @Override
    protected void onError(ErrorCode errorCode) {
    }
}

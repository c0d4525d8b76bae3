/*
 * Loads one page of NotificationDetails. The page number becomes the offset query parameter, the
 * reply is read as a JSON array, and each element becomes a NotificationDetails. The listener,
 * required at construction, gets a non-empty list, or null both when the page is empty and when
 * the reply cannot be parsed. Transport failures go to onLoadError and server error codes go to
 * onServerError.
 */
package com.rallavik.android.library.request.notification;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.Notification;
import com.rallavik.api.model.NotificationDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListRequest extends ApiTask {

    private MemberListListener listener;

    /**
     * The listener must not be null, because every callback calls it directly.
     */
    public MemberListRequest(Context context, int page, MemberListListener listener) {
        QueryBuilder builder = new QueryBuilder(Notification.NotificationEndpoints.notificationsPath);
        // Page 2 adds offset with the value 2, and the number is not scaled by a page size.
        builder.addParam("offset", page);
        initWithBuilder(context, builder.build());

        this.listener = listener;
    }

    @Override
    protected void onSuccess(String responseString) {
        try {
            JSONArray jNotifications = new JSONArray(responseString);
            List<NotificationDetails> notifications = new ArrayList<NotificationDetails>();
            for (int i = 0; i < jNotifications.length(); i++) {
                JSONObject jNotification = jNotifications.getJSONObject(i);
                NotificationDetails notification = new NotificationDetails(jNotification);
                notifications.add(notification);
            }
            // An empty page is signalled as null instead of an empty list: a reply of [] calls
            // onNotificationsLoaded(null), while an array of two objects gives a list of two.
            if (notifications.size() > 0) {
                listener.onNotificationsLoaded(notifications);
            } else {
                listener.onNotificationsLoaded(null);
            }
        } catch (JSONException e) {
            // A malformed reply, or any element that is not an object, also gives null, so the
            // listener cannot tell bad data from an empty page, and no partial list is sent.
            listener.onNotificationsLoaded(null);
        }
    }

    @Override
    protected void onException(Exception e) {
        listener.onLoadError(e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        listener.onServerError(errorCode);
    }

    public interface MemberListListener {
        void onNotificationsLoaded(List<NotificationDetails> notifications);
        void onLoadError(Exception exception);
        void onServerError(ErrorCode errorCode);
    }
}

/*
 * Fetches the GET_STATUS endpoint with no query parameters and reports two counters: new
 * notifications and new chats. The reply must be a JSON object. Transport exceptions and parse
 * failures both go to onCountError, and API errors go to onCountApiError. The callback is not
 * null-checked, so it must be set before the task finishes.
 */
package com.rallavik.android.library.api.notifications;

import android.content.Context;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.UserSchedule;
import com.rallavik.android.library.data.ApiTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load notifications/chat counts.
 */
public class NotificationCountRequest extends ApiTask {

  private NotificationCountCallback callback;

  public NotificationCountRequest(Context context) {
    initWithUrl(context, UserSchedule.UserEndpoints.GET_STATUS);
  }

  public void setCallback(NotificationCountCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onSuccess(String response) {
    try {
      JSONObject object = new JSONObject(response);
      // optInt gives 0 when a key is missing or not numeric. For example,
      // {"number_of_new_chats":3} yields notificationCount 0 and chatCount 3. Only a reply that is
      // not a JSON object reaches the catch.
      int notificationCount = object.optInt("number_of_new_notifications");
      int chatCount = object.optInt("number_of_new_chats");

      callback.onCountsLoaded(notificationCount, chatCount);
    } catch (JSONException e) {
      callback.onCountError(e);
    }
  }

  @Override
  protected void onException(Exception e) {
    callback.onCountError(e);
  }

  @Override
  protected void onError(ErrorCode errorCode) {
    callback.onCountApiError(errorCode);
  }

  public interface NotificationCountCallback {
    void onCountsLoaded(int notificationCount, int chatCount);

    void onCountError(Exception e);

    void onCountApiError(ErrorCode errorCode);
  }
}

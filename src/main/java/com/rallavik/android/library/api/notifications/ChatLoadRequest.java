/*
 * Posts a UserSchedule and reports the UserSchedule parsed from the reply. It differs from the
 * other schedule requests in two ways: the endpoint, and the callback method names,
 * onScheduleException and onScheduleError. Callers therefore implement ChatLoadCallback
 * separately. Each outcome is null-guarded, so the callback is optional.
 */
package com.rallavik.android.library.api.notifications;

import android.content.Context;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.UserSchedule;
import com.rallavik.android.library.data.ApiTask;

/**
 * Send a {@link UserSchedule} to the opened rallavik endpoint.
 */
public class ChatLoadRequest extends ApiTask {

  private ChatLoadCallback callback;

  public ChatLoadRequest(Context context, UserSchedule userSchedule) {
    // The body is userSchedule.toString(), sent to the OPENED_RALLAVIK endpoint.
    super(context, UserSchedule.UserEndpoints.OPENED_RALLAVIK, userSchedule.toString());
  }

  public void setCallback(ChatLoadCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onSuccess(String response) {
    // The reply is parsed whether or not a callback is set. Any exception from the UserSchedule
    // constructor is not routed to onScheduleException.
    final UserSchedule userSchedule = new UserSchedule(response);
    if (callback != null) {
      callback.onScheduleSent(userSchedule);
    }
  }

  @Override
  protected void onException(Exception e) {
    if (callback != null) {
      callback.onScheduleException(e);
    }
  }

  @Override
  protected void onError(ErrorCode errorCode) {
    if (callback != null) {
      callback.onScheduleError(errorCode);
    }
  }

  public interface ChatLoadCallback {
    void onScheduleSent(UserSchedule userSchedule);

    void onScheduleException(Exception e);

    void onScheduleError(ErrorCode errorCode);
  }

}

package com.rallavik.android.library.api.notifications;

import android.content.Context;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.UserSchedule;
import com.rallavik.android.library.data.ApiTask;

/**
 * Send a {@link UserSchedule} to the opened friends endpoint.
 */
public class ChatLoadRequest extends ApiTask {

  /**
   * May stay null; every handler checks before delivering.
   */
  private ChatLoadCallback callback;

  public ChatLoadRequest(Context context, UserSchedule userSchedule) {
    // The body is userSchedule.toString(), sent to the OPENED_FRIENDS endpoint.
    super(context, UserSchedule.ScheduleEndpoints.OPENED_FRIENDS, userSchedule.toString());
  }

  public void setCallback(ChatLoadCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onSuccess(String response) {
    // The response is parsed before the null check, so parsing runs even without a callback.
    final UserSchedule userSchedule = new UserSchedule(response);
    if (callback != null) {
      callback.onChatLoaded(userSchedule);
    }
  }

  @Override
  protected void onException(Exception e) {
    if (callback != null) {
      callback.onException(e);
    }
  }

  @Override
  protected void onError(ErrorCode errorCode) {
    if (callback != null) {
      callback.onApiError(errorCode);
    }
  }

  public interface ChatLoadCallback {
    void onChatLoaded(UserSchedule userSchedule);

    void onException(Exception e);

    void onApiError(ErrorCode errorCode);
  }

}

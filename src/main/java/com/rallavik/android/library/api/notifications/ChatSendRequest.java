/*
 * Posts userSchedule.toString() to the OPENED_CHATS endpoint and reports the UserSchedule parsed
 * from the reply. Success, exception and API error each go to the matching ChatSendCallback
 * method. All three are null-checked, so setCallback is optional.
 */
package com.rallavik.android.library.api.notifications;

import android.content.Context;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.UserSchedule;
import com.rallavik.android.library.data.ApiTask;

/**
 * Send a {@link UserSchedule} to the opened chats endpoint.
 */
public class ChatSendRequest extends ApiTask {

  private ChatSendCallback callback;

  public ChatSendRequest(Context context, UserSchedule userSchedule) {
    super(context, UserSchedule.UserEndpoints.OPENED_CHATS, userSchedule.toString());
  }

  public void setCallback(ChatSendCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onSuccess(String response) {
    // The reply is parsed before the callback check. Nothing here catches errors from the
    // UserSchedule constructor.
    final UserSchedule userSchedule = new UserSchedule(response);
    if (callback != null) {
      callback.onScheduleSent(userSchedule);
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

  public interface ChatSendCallback {
    void onScheduleSent(UserSchedule userSchedule);

    void onException(Exception e);

    void onApiError(ErrorCode errorCode);
  }

}

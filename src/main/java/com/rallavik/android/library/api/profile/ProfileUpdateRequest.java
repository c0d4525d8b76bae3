/*
 * Posts user.toString() to the update endpoint and reports the User parsed from the reply. Only
 * onSuccess checks the callback for null. The exception and error paths call it directly, so the
 * callback is still required whenever a request can fail.
 */
package com.rallavik.android.library.api.profile;

import android.content.Context;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.StringUtils;
import com.rallavik.api.model.BaseUser;
import com.rallavik.api.model.User;
import com.rallavik.android.library.data.ApiTask;

/**
 * Update user profile.
 */
public class ProfileUpdateRequest extends ApiTask {

  private ProfileUpdateCallback callback;

  public ProfileUpdateRequest(Context context, User user) {
    super(context, BaseUser.UserEndpoints.updateUrl, user.toString());
  }

  public void setCallback(ProfileUpdateCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onSuccess(String response) {
    if (callback != null) {
      // A non-empty reply is treated as a user document. Here an empty string and a null both
      // count as empty, according to StringUtils.isEmpty.
      if (!StringUtils.isEmpty(response)) {
        final User user = new User(response);
        callback.onProfileUpdated(user);
      } else {
        // An empty response is reported as an API error with a null ErrorCode, so onUpdateApiError must
        // accept null.
        onError(null);
      }
    }
  }

  @Override
  protected void onException(Exception e) {
    callback.onUpdateError(e);
  }

  @Override
  protected void onError(ErrorCode errorCode) {
    callback.onUpdateApiError(errorCode);
  }

  public interface ProfileUpdateCallback {
    void onProfileUpdated(User user);

    void onUpdateError(Exception e);

    void onUpdateApiError(ErrorCode errorCode);
  }
}

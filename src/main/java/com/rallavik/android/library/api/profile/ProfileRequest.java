/*
 * Posts user.toString() to an endpoint in BaseUser.UserEndpoints and reports the User built from
 * the reply. Each ApiTask outcome maps to one ProfileCallback method with no null check, so
 * setCallback must come before execution.
 */
package com.rallavik.android.library.api.profile;

import android.content.Context;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.BaseUser;
import com.rallavik.api.model.User;
import com.rallavik.android.library.data.ApiTask;

/**
 * Send a user to the API and receive the resulting user.
 */
public class ProfileRequest extends ApiTask {

  private ProfileCallback callback;

  public ProfileRequest(Context context, User user) {
    super(context, BaseUser.UserEndpoints.loginWithFacebookUrl, user.toString());
  }

  public void setCallback(ProfileCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onSuccess(String response) {
    // Nothing here catches an exception from the User constructor, so a bad reply does not reach
    // onProfileError.
    final User user = new User(response);
    callback.onProfileLoaded(user);
  }

  @Override
  protected void onException(Exception e) {
    callback.onProfileError(e);
  }

  @Override
  protected void onError(ErrorCode errorCode) {
    callback.onProfileApiError(errorCode);
  }

  public interface ProfileCallback {
    void onProfileLoaded(User user);

    void onProfileError(Exception e);

    void onProfileApiError(ErrorCode errorCode);
  }

}

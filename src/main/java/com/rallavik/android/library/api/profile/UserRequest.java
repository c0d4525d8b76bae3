package com.rallavik.android.library.api.profile;

import android.content.Context;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.BaseUser;
import com.rallavik.api.model.User;
import com.rallavik.android.library.data.ApiTask;

/**
 * Load an user by ID.
 */
public class UserRequest extends ApiTask {

  /**
   * Must be set before the task completes; the handlers call it with no null check.
   */
  private UserCallback callback;

  public UserRequest(Context context, String id) {
    QueryBuilder builder = new QueryBuilder(BaseUser.UserEndpoints.getUrl);
    builder.addParam("id", id);
    initWithUrl(context, builder.build());
  }

  public void setCallback(UserCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onSuccess(String response) {
    // The raw response goes to the User constructor, and nothing here catches what it throws, so
    // such failures do not reach callback.onUserException.
    final User user = new User(response);
    callback.onUserLoaded(user);
  }

  @Override
  protected void onException(Exception e) {
    callback.onUserException(e);
  }

  @Override
  protected void onError(ErrorCode errorCode) {
    callback.onUserApiError(errorCode);
  }

  public interface UserCallback {
    void onUserLoaded(User user);

    void onUserException(Exception e);

    void onUserApiError(ErrorCode errorCode);
  }
}

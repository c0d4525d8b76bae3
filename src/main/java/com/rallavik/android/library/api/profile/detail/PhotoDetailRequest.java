/*
 * Posts location.toString() to setLocationUrl and reports the UserLocation built from the reply
 * through onLocationSet. The three callback calls are not null-guarded, so the callback must be
 * set before the request completes.
 */
package com.rallavik.android.library.api.profile.detail;

import android.content.Context;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.UserLocation;
import com.rallavik.android.library.data.ApiTask;

/**
 * Send a {@link UserLocation} to the API and receive the resulting one.
 */
public class PhotoDetailRequest extends ApiTask {

  private PhotoDetailCallback callback;

  public PhotoDetailRequest(Context context, UserLocation location) {
    super(context, UserLocation.UserLocationEndpoints.setLocationUrl, location.toString());
  }

  public void setCallback(PhotoDetailCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onSuccess(String response) {
    // What the UserLocation constructor throws is not caught here and does not reach onException.
    final UserLocation location = new UserLocation(response);
    callback.onLocationSet(location);
  }

  @Override
  protected void onException(Exception e) {
    callback.onException(e);
  }

  @Override
  protected void onError(ErrorCode errorCode) {
    callback.onApiError(errorCode);
  }

  public interface PhotoDetailCallback {

    void onLocationSet(UserLocation location);

    void onException(Exception e);

    void onApiError(ErrorCode errorCode);
  }
}

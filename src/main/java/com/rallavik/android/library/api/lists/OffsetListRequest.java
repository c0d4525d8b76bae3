/*
 * Loads one page of users from the new-users endpoint and passes them to a single callback. The
 * constructor adds the page offset as the "offset" query parameter, builds the URL and hands it to
 * initWithUrl. ApiTask then calls onSuccess, onException or onError, and each one forwards to the
 * callback. None of these paths checks the callback for null, so setCallback must be called before
 * any result can arrive.
 */
package com.rallavik.android.library.api.lists;

import android.content.Context;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.BaseUser;
import com.rallavik.api.model.User;
import com.rallavik.android.library.data.ApiTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieve a List from the API.
 * <p/>
 * Supports offset parameters.
 */
public class OffsetListRequest extends ApiTask {

  private OffsetListCallback callback;

  public OffsetListRequest(Context context, int offset) {
    QueryBuilder builder = new QueryBuilder(BaseUser.UserEndpoints.getNewUsersUrl);
    builder.addParam("offset", offset);

    initWithUrl(context, builder.build());
  }

  public void setCallback(OffsetListCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onSuccess(String response) {
    try {
      JSONArray array = new JSONArray(response);
      List<User> users = new ArrayList<>();
      // Elements become Users in array order. If any element is not a JSON object, JSONException
      // drops the whole page and only onException is called.
      for (int i = 0; i < array.length(); i++) {
        JSONObject object = array.getJSONObject(i);
        User user = new User(object);
        users.add(user);
      }
      callback.onListLoaded(users);
    } catch (JSONException e) {
      callback.onException(e);
    }
  }

  @Override
  protected void onException(Exception e) {
    callback.onException(e);
  }

  @Override
  protected void onError(ErrorCode errorCode) {
    callback.onApiError(errorCode);
  }

  public interface OffsetListCallback {
    void onListLoaded(List<User> users);

    void onException(Exception e);

    void onApiError(ErrorCode errorCode);
  }
}

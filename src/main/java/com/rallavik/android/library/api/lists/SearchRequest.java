/*
 * Runs a user search and passes the matching users to a single callback. The constructor passes
 * the text through SearchUtils.normalizeQuery, adds it as the "search" query parameter and hands
 * the built URL to initWithUrl. The reply must be a JSON array of user objects. Each ApiTask
 * outcome is forwarded without a null check, so setCallback must be called before the task can
 * finish.
 */
package com.rallavik.android.library.api.lists;

import android.content.Context;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.SearchUtils;
import com.rallavik.api.model.User;
import com.rallavik.android.library.data.ApiTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Perform a search for the given text.
 */
public class SearchRequest extends ApiTask {

  private SearchCallback callback;

  public SearchRequest(Context context, String name) {
    QueryBuilder builder = new QueryBuilder(SearchUtils.SearchEndpoints.searchUrl);
    builder.addParam("search", SearchUtils.normalizeQuery(name));

    initWithUrl(context, builder.build());
  }

  public void setCallback(SearchCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onSuccess(String response) {
    try {
      JSONArray array = new JSONArray(response);
      List<User> users = new ArrayList<>();
      // Parsing is all-or-nothing: one bad element sends the JSONException to onException, and no
      // partial list is delivered.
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


  public interface SearchCallback {
    void onListLoaded(List<User> users);

    void onException(Exception e);

    void onApiError(ErrorCode errorCode);
  }
}

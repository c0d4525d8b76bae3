/*
 * ApiTask that builds a PEOPLE_WHO_VIEWED query from a post id and paging offset. It parses the
 * JSON array response into User objects and passes the outcome to a PostListCallback. Parse
 * failures and thrown exceptions go to onError, and server error codes go to onFailure. Every hook
 * calls the listener without a null check, so setListener has to run before the task completes.
 */
package com.rallavik.android.library.requests;

import android.content.Context;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.User;
import com.rallavik.model.post.PostApi;
import com.rallavik.android.library.data.ApiTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a page of users for a post
 */
public class PostListRequest extends ApiTask {

    private PostListCallback listener;

    /**
     * @param context context
     * @param postId  post id
     * @param offset  paging offset
     */
    public PostListRequest(Context context, long postId, int offset) {
        QueryBuilder builder = new QueryBuilder(PostApi.PostEndpoints.PEOPLE_WHO_VIEWED);
        builder.addParam("post_id", postId);
        builder.addParam("offset", offset);
        super.initWithUrl(context, builder.build());
    }

    public void setListener(PostListCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String response) {
        try {
            // The body must be a top-level JSON array; an object or malformed text throws
            // JSONException and goes to onError.
            JSONArray jViewers = new JSONArray(response);
            List<User> viewers = new ArrayList<>();

            // An empty array yields an empty list, which is still delivered through
            // onViewersLoaded.
            for (int i = 0; i < jViewers.length(); i++) {
                JSONObject jViewer = jViewers.getJSONObject(i);
                User viewer = new User(jViewer);

                viewers.add(viewer);
            }

            // The list is delivered only after every element parses, so a non-object element at
            // any index produces no partial result.
            listener.onViewersLoaded(viewers);
        } catch (JSONException e) {
            listener.onError(e);
        }
    }

    @Override
    protected void onException(Exception e) {
        listener.onError(e);
    }

    @Override
    protected void onError(ErrorCode error) {
        listener.onFailure(error);
    }

    public interface PostListCallback {

        void onViewersLoaded(List<User> viewers);

        void onError(Exception e);

        void onFailure(ErrorCode error);
    }
}

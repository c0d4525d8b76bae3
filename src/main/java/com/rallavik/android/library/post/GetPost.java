/*
 * Loads one activity post by id and delivers it with its creator, its interested users and an
 * optional group. The creator's score comes from UserRating and defaults to 0. If the reply or its
 * creator cannot be parsed, the error goes to onException; a bad buddies array is only logged.
 */
package com.rallavik.android.library.post;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.Group;
import com.rallavik.api.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPost extends ApiTask {

	public interface Listener {
		void onPostLoaded(ActivityPost post, Group group);
		void onApiError(ErrorCode errorCode);
		void onException(Exception exception);
	}
	
	private Listener listener;
	
	public GetPost(Context context, long postId, Listener listener) {
		QueryBuilder qb = new QueryBuilder(ActivityPost.ActivityEndpoints.getUrl);
		qb.addParam("id", postId);
		initWithBuilder(context, qb.build());
		this.listener = listener;
	}

	@Override
	protected void onSuccess(String json) {
		try {
			JSONObject object = new JSONObject(json);
			ActivityPost post = new ActivityPost(object.optJSONObject("Post"));
			// This uses getJSONObject, not opt, so a reply without a creator fails the whole load
			// and reaches onException.
			User user = new User(object.getJSONObject("creator"));
			float score = (float) object.optDouble("UserRating", 0);
			user.setScore(score); 
			post.setCreator(user);
			try {
				// Here each buddy is a full user object and is added as an interested user rather
				// than as a buddy id. A missing or malformed array is caught, so the post still
				// loads.
				JSONArray buddies = object.getJSONArray("buddies");
                if(buddies != null && buddies.length() > 0) {
                    for (int i = 0; i < buddies.length(); i++) {
                        JSONObject buddy = buddies.getJSONObject(i);
                        post.addInterestedUser(new User(buddy));
                    }
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The group stays null when the reply has no Group object.
			JSONObject groupJson = object.optJSONObject("Group");
			Group group = null;
			if (groupJson != null) {
				group = new Group(groupJson);
			}
			
			listener.onPostLoaded(post, group);
		} catch (JSONException e) {
			listener.onException(e);
		}
	}

	@Override
	protected void onException(Exception e) {
		listener.onException(e);
	}

	@Override
	protected void onError(ErrorCode errorCode) {
		listener.onApiError(errorCode);
	}

}

/*
 * Fetches one page of activity posts, from either the general feed or one user's posts, and turns
 * the JSON reply into ActivityPost objects with their creators and buddy ids attached. The offset
 * sent in the query is also kept on the task, because onSuccess uses it to decide whether to read
 * the total count. The listener receives the next offset when the reply carries one, then the
 * list.
 */
package com.rallavik.android.library.post;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActivities extends ApiTask {

	public interface Listener {
		void onOffset(int offset);
		void onApiError(ErrorCode errorCode);
		void onException(Exception exception);
		void onActivities(ArrayList<ActivityPost> acts, int noOfActs);
	}
	
	/**
	 * Offset of the requested page, kept so onSuccess can tell the first page from later ones.
	 */
	private int offset;
	private Listener listener;
	
	public GetActivities(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * This constructor leaves the listener unset, so setListener must run before the reply
	 * arrives.
	 */
	public GetActivities(Context context, int offset) {
		this.offset = offset;
		QueryBuilder qb = new QueryBuilder(ActivityPost.ActivityEndpoints.getPostsUrl);
		qb.addParam("offset", offset);
		initWithBuilder(context, qb.build());
	}
	
	public GetActivities(Context context, long userId, int offset, String postsUrl, Listener listener) {
		this(listener);
		QueryBuilder qb = new QueryBuilder(postsUrl);
		qb.addParam("user_id", userId);
		qb.addParam("offset", offset);
        initWithBuilder(context, qb.build());
        this.offset = offset;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSuccess(String json) {
		try {
			JSONObject results = new JSONObject(json);
			// the total count is only read for the first page
			int noOfActs = -1;
			// With offset 0 the count comes from number_of_activities, or 0 if that key is absent.
			// With offset 20 the listener receives -1.
			if (offset == 0)
				noOfActs = results.optInt("number_of_activities");
			JSONArray array = results.optJSONArray("activities");
			ArrayList<ActivityPost> acts = new ArrayList<ActivityPost>();

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ActivityPost act = new ActivityPost(object.optJSONObject("Post"));
				User user = new User(object.optJSONObject("User"));
				// A missing UserRating gives the creator a score of 0.
				float score = (float) object.optDouble("UserRating", 0);
				user.setScore(score);
				act.setCreator(user);
				

				// getJSONArray throws when buddies is absent. Catching it here keeps the post in
				// the list, just with no buddy ids.
				try {
					JSONArray buddies = object.getJSONArray("buddies");
                    if(buddies != null && buddies.length() > 0) {
                        for (int j = 0; j < buddies.length(); j++) {
                            act.addBuddyId(buddies.getLong(j));
                        }
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				acts.add(act);
			}
			// -1 marks a reply without an offset key. In that case onOffset is skipped and only
			// onActivities fires.
			int newOffset = results.optInt("offset", -1);
			if (newOffset != -1)
				listener.onOffset(newOffset);
			
			listener.onActivities(acts, noOfActs);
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

/*
 * Fetches one page of ratings received by a user and attaches each rater's User to its Rating. The
 * query combines the rated user, the signed-in rater and an offset. The listener gets the whole
 * list only when every element parses.
 */
package com.rallavik.android.library.rating;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.Rating;
import com.rallavik.api.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRatings extends ApiTask {

	public interface Listener {
		void onRatings(List<Rating> ratings);
		void onApiError(ErrorCode errorCode);
		void onException(Exception exception);
	}
	
	private Listener listener;
	
	public GetUserRatings(Context context, User user, int offset) {
		QueryBuilder qb = new QueryBuilder(Rating.RatingEndpoints.getRatingsUrl);
		qb.addParam("user_id", user.getId());
		// rater_id is read from the current UserSession when the task is built.
		qb.addParam("rater_id", UserSession.getInstance(context).getId());
		qb.addParam("offset", offset);
		initWithBuilder(context, qb.build());
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSuccess(String json) {
		try {
			// The reply must be a top-level JSON array, not an object.
			JSONArray array = new JSONArray(json);
			List<Rating> ratings = new ArrayList<Rating>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// getJSONObject throws if any element lacks UserRating or User. The whole page
				// then goes to onException, and no partial list is delivered.
				JSONObject ratingJson = object.getJSONObject("UserRating");
				Rating rating = new Rating(ratingJson);
				JSONObject userJson = object.getJSONObject("User");
				rating.setRater(new User(userJson));
				ratings.add(rating);
			}
			listener.onRatings(ratings);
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

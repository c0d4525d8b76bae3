/*
 * Fetches a user's rating together with its breakdown, as seen by the signed-in rater. The query
 * pairs the rated user's id with the session user's id. Each part of the reply is parsed on its
 * own, so either one may reach the listener as null.
 */
package com.rallavik.android.library.rating;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.Rating;
import com.rallavik.api.model.RatingBreakdown;
import com.rallavik.api.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRatingBreakdown extends ApiTask {

	public interface Listener {
		void onRatingBreakdown(Rating rating, RatingBreakdown breakdown);
		void onApiError(ErrorCode errorCode);
		void onException(Exception exception);
	}
	
	private Listener listener;
	
	public GetUserRatingBreakdown(Context context, User user) {
		QueryBuilder qb = new QueryBuilder(Rating.RatingEndpoints.getWithBreakdownUrl);
		qb.addParam("user_id", user.getId());
		// rater_id comes from the current UserSession, so the result depends on who is signed in
		// when the task is built.
		qb.addParam("rater_id", UserSession.getInstance(context).getId());
		initWithBuilder(context, qb.build());
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSuccess(String json) {
		try {
			JSONObject object = new JSONObject(json);
			Rating rating = null;
			// A missing or malformed UserRating is logged and leaves the rating null, without
			// blocking the breakdown.
			try {
				JSONObject ratingJson = object.getJSONObject("UserRating");
				rating = new Rating(ratingJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RatingBreakdown breakdown = null;
			// The breakdown is handled the same way: failure leaves it null, while the rating
			// already read is kept.
			try {
				JSONObject breakdownJson = object.getJSONObject("UserRatingBreakdown");
				breakdown = new RatingBreakdown(breakdownJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listener.onRatingBreakdown(rating, breakdown);
		} catch (JSONException e) {
			// Only a body that is not a JSON object ends here rather than at onRatingBreakdown.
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

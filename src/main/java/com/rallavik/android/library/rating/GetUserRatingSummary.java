/*
 * Fetches a user's rating average and a rating from the reply, then passes both to the listener.
 * Either value is null when its object is missing. Failures of every kind go to
 * onRatingsException. The listener must be set through setListener before the reply arrives.
 */
package com.rallavik.android.library.rating;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.Rating;
import com.rallavik.api.model.RatingSummary;
import com.rallavik.api.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRatingSummary extends ApiTask {

	public interface Listener {
		void onSummary(RatingSummary summary, Rating myRating);
		void onApiError(ErrorCode errorCode);
		void onRatingsException(Exception exception);
	}
	
	private Listener listener;
	
	public GetUserRatingSummary(Context context, User user) {
		QueryBuilder qb = new QueryBuilder(Rating.RatingEndpoints.getUrl);
		qb.addParam("user_id", user.getId());
		initWithBuilder(context, qb.build());
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSuccess(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// optJSONObject returns null for a missing key. So, unlike the breakdown task, absence
			// yields null quietly, with no exception and no stack trace.
			JSONObject summaryJson = object.optJSONObject("UserRatingAverage");
			RatingSummary summary = null;
			if (summaryJson != null)
				summary = new RatingSummary(summaryJson);
			JSONObject ratingJson = object.optJSONObject("UserRating");
			Rating rating = null;
			if (ratingJson != null)
				rating = new Rating(ratingJson);
			listener.onSummary(summary, rating);
		} catch (JSONException e) {
			// A body that is not a JSON object lands here, the same as a transport failure.
			listener.onRatingsException(e);
		}
	}

	@Override
	protected void onException(Exception e) {
		listener.onRatingsException(e);
	}

	@Override
	protected void onError(ErrorCode errorCode) {
		listener.onApiError(errorCode);
	}

}

/*
 * Submits a rating and reports back the average and the stored rating found in the reply. Each
 * part is parsed on its own, so the listener may receive either one as null.
 */
package com.rallavik.android.library.rating;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Rating;
import com.rallavik.api.model.RatingSummary;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRating extends ApiTask {

	public interface Listener {
		void onRatingSummary(RatingSummary summary, Rating myRating);
		void onApiError(ErrorCode errorCode);
		void onException(Exception exception);
	}
	
	private Listener listener;
	
	public CreateRating(Context context, Rating rating, Listener listener) {
		// The rating's text form is sent with the rate endpoint. The listener is taken here, so no
		// separate setListener call is needed.
		super(context, Rating.RatingEndpoints.rateUrl, rating.toString());
		this.listener = listener;
	}

	@Override
	protected void onSuccess(String json) {
		try {
			JSONObject object = new JSONObject(json);
			RatingSummary summary = null;
			// Each nested object is read in its own try block. A missing UserRatingAverage still
			// lets UserRating through; the failed part is only logged and stays null.
			try {
				JSONObject summaryJson = object.getJSONObject("UserRatingAverage");
				summary = new RatingSummary(summaryJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Rating rating = null;
			try {
				JSONObject ratingJson = object.getJSONObject("UserRating");
				rating = new Rating(ratingJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only a body that is not a JSON object reaches onException.
			listener.onRatingSummary(summary, rating);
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

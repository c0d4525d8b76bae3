/*
 * Sends a rating's text form to a rating endpoint and passes the Rating built from the reply to a
 * listener. The listener must be set through setListener before the reply arrives.
 */
package com.rallavik.android.library.rating;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Rating;

public class UpdateRating extends ApiTask {

	public interface Listener {
		void onRating(Rating rating);
		void onApiError(ErrorCode errorCode);
		void onException(Exception exception);
	}
	
	private Listener listener;
	
	public UpdateRating(Context context, Rating rating) {
		super(context, Rating.RatingEndpoints.deleteUrl, rating.toString());
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSuccess(String json) {
		// The raw reply string goes straight to Rating, and no parse error is caught in this
		// method.
		Rating newRating = new Rating(json);
		listener.onRating(newRating);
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

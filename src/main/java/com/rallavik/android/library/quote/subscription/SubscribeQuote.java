/*
 * Calls the quote subscribe endpoint with no query parameters and passes the QuoteSubscription
 * built from the reply to a listener. Errors from the base task are forwarded unchanged.
 */
package com.rallavik.android.library.quote.subscription;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.QuoteSubscription;

public class SubscribeQuote extends ApiTask {
	public interface Listener {
		void onSubscription(QuoteSubscription qs);
		void onApiError(ErrorCode error);
		void onException(Exception e);
	}
	
	private Listener listener;
	
	public SubscribeQuote(Context context) {
		super();
		initWithUrl(context, QuoteSubscription.QuoteSubscriptionEndpoints.subscribeUrl);
	}
	
	/**
	 * Must be set before the task finishes, because every hook calls the listener directly.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSuccess(String json) {
		// The raw reply string goes straight to QuoteSubscription, and no JSON error is caught in
		// this method.
		QuoteSubscription qs = new QuoteSubscription(json);
		listener.onSubscription(qs);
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

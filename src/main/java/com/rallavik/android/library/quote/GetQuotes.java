/*
 * Fetches a page of quotes at the given offset and hands them to the listener, along with a
 * QuoteSubscription when the reply includes one. Each element of the quotes array becomes one
 * Quote, in order. JSON failures and transport failures both end at the listener's onException.
 */
package com.rallavik.android.library.quote;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.Quote;
import com.rallavik.api.model.QuoteSubscription;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetQuotes extends ApiTask {
	
	public interface Listener {
		void onQuotes(List<Quote> quotes, QuoteSubscription qs);
		void onException(Exception e);
		void onApiError(ErrorCode errorCode);
	}
	private Listener listener;
	
	/**
	 * No listener is taken here, so setListener must run before the reply arrives.
	 */
	public GetQuotes(Context context, int offset) {
		QueryBuilder qb = new QueryBuilder(Quote.QuoteEndpoints.getQuotesUrl);
		qb.addParam("offset", offset);
		initWithBuilder(context, qb.build());
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSuccess(String json) {
		try {
			JSONObject response = new JSONObject(json);
			JSONArray quoteArray = response.optJSONArray("quotes");
			List<Quote> quotes = new ArrayList<Quote>();
			for (int i = 0; i < quoteArray.length(); i++) {
				quotes.add(new Quote(quoteArray.getJSONObject(i)));
			}
			JSONObject qsJson = response.optJSONObject("QuoteSubscription");
			QuoteSubscription qs = null;
			// The subscription is null when the reply has no QuoteSubscription object.
			if (qsJson != null) { 
				qs = new QuoteSubscription(qsJson);
			}
			listener.onQuotes(quotes, qs);
		} catch (JSONException e) {
			// This goes through the task's own onException hook, so a parse failure reaches the
			// listener the same way a transport failure does.
			onException(e);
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

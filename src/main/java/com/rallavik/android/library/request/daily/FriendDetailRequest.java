/*
 * Fetches a DailyNumber from the number URL with no request body, using ApiTask's initWithUrl
 * instead of a constructor that carries a body, and reports it to a FriendDetailListener. The
 * whole reply is parsed into a DailyNumber, while exceptions and server error codes go to
 * onFetchException and onFetchError.
 */
package com.rallavik.android.library.request.daily;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Daily;
import com.rallavik.api.model.DailyNumber;

public class FriendDetailRequest extends ApiTask {

    private FriendDetailListener listener;

    public FriendDetailRequest(Context context) {
        // No payload is attached here, so the URL alone identifies the request.
        initWithUrl(context, Daily.DailyUrls.getNumberUrl);
    }

    /**
     * This must be called before the task finishes, since every callback uses the listener without
     * a null check.
     */
    public void setListener(FriendDetailListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String responseString) {
        DailyNumber dailyNumber = new DailyNumber(responseString);
        listener.onDailyNumberLoaded(dailyNumber);
    }

    @Override
    protected void onException(Exception e) {
        listener.onFetchException(e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        listener.onFetchError(errorCode);
    }

    public interface FriendDetailListener {

        void onDailyNumberLoaded(DailyNumber dailyNumber);

        void onFetchException(Exception exception);

        void onFetchError(ErrorCode errorCode);
    }
}

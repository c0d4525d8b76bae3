/*
 * Sends one Daily's id as decimal text to the opened URL and ignores the reply, because every
 * callback is empty.
 */
package com.rallavik.android.library.request.daily;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Daily;

public class FriendStatusRequest extends ApiTask {

    public FriendStatusRequest(Context context, Daily daily) {
        // Only the id is sent, not the rest of the Daily.
        super(context, Daily.DailyUrls.openedUrl, "" + daily.getId());
    }

    @Override
    protected void onSuccess(String responseString) {
    }

    @Override
    protected void onException(Exception e) {
    }

    @Override
    protected void onError(ErrorCode errorCode) {
    }
}

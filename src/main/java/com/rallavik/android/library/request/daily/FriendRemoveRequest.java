/*
 * Sends an empty body to the opened-dailies URL and discards the result, because all three
 * callbacks do nothing, so callers get no signal of success or failure.
 */
package com.rallavik.android.library.request.daily;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Daily;

public class FriendRemoveRequest extends ApiTask {

    public FriendRemoveRequest(Context context) {
        super(context, Daily.DailyUrls.openedDailiesUrl, "");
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

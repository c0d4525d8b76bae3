/*
 * ApiTask subclass built from the context alone. All three outcome hooks are empty, so neither a
 * response body, a thrown exception nor an ErrorCode reaches any caller.
 */
package com.rallavik.android.library.requests;

import android.content.Context;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Group;
import com.rallavik.android.library.data.ApiTask;

/**
 * Calls the number-of-activities URL and ignores the result
 */
public class ConfigRequest extends ApiTask {

    /**
     * @param context context
     */
    public ConfigRequest(Context context) {
        super.initWithUrl(context, Group.GroupUrls.numberOfActivitiesUrl);
    }

    @Override
    protected void onSuccess(String response) {}

    @Override
    protected void onException(Exception e) {}

    @Override
    protected void onError(ErrorCode error) {}
}

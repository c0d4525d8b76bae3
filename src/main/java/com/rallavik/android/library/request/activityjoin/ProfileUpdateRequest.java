/*
 * Sends an ActivityJoin's string form to the join endpoint through ApiTask and reports the result
 * to the ProfileUpdateListener passed in. A success reply is parsed into an ActivityJoin for
 * onJoined, exceptions go to onException and server error codes go to onServerError.
 */
package com.rallavik.android.library.request.activityjoin;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ActivityJoin;

public class ProfileUpdateRequest extends ApiTask {

    private ProfileUpdateListener listener;

    public ProfileUpdateRequest(Context context, ActivityJoin activityJoin,
            ProfileUpdateListener listener) {
        super(context, ActivityJoin.ActivityJoinEndpoints.joinPath, activityJoin.toString());
        // The listener must not be null, since all three callbacks dereference it directly.
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String responseString) {
        // The listener gets the join parsed from the reply, not the one that was sent.
        ActivityJoin activityJoin = new ActivityJoin(responseString);
        listener.onJoined(activityJoin);
    }

    @Override
    protected void onException(Exception e) {
        listener.onException(e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        listener.onServerError(errorCode);
    }

    public interface ProfileUpdateListener {

        void onException(Exception exception);

        void onServerError(ErrorCode errorCode);

        void onJoined(ActivityJoin activityJoin);
    }
}

/*
 * Sends an ActivityJoin, in its string form, to the join-cancel endpoint through ApiTask and
 * passes the outcome to the ProfileFetchListener given at construction. Each of the three ApiTask
 * callbacks is forwarded to one listener method, and a successful reply is parsed back into an
 * ActivityJoin first.
 */
package com.rallavik.android.library.request.activityjoin;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ActivityJoin;

public class ProfileFetchRequest extends ApiTask {

    private ProfileFetchListener listener;

    public ProfileFetchRequest(Context context, ActivityJoin activityJoin,
            ProfileFetchListener listener) {
        // The join's toString output becomes the request body, so whatever that method produces is
        // what the server receives.
        super(context, ActivityJoin.ActivityJoinEndpoints.joinCancelPath, activityJoin.toString());
        // The listener is required, because every callback calls it without a null check.
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String responseString) {
        // The reply is read as a new ActivityJoin and not as the object that was sent, so the
        // listener sees the server's version.
        ActivityJoin activityJoin = new ActivityJoin(responseString);
        listener.onJoinCancelled(activityJoin);
    }

    @Override
    protected void onException(Exception e) {
        listener.onCancelJoinException(e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        listener.onCancelJoinError(errorCode);
    }

    public interface ProfileFetchListener {

        void onCancelJoinError(ErrorCode errorCode);

        void onCancelJoinException(Exception exception);

        void onJoinCancelled(ActivityJoin activityJoin);
    }
}

/*
 * Sends the Firebase instance token to the server on each refresh. It reads the current token and
 * builds a NotificationToken with the session's user id. It sends that through an
 * ItemDetailRequest only when a user is logged in and the token is non-empty.
 */
package com.rallavik.android.notifications;

import com.rallavik.api.StringUtils;
import com.rallavik.api.model.NotificationToken;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.request.notification.ItemDetailRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Service that passes the refreshed Firebase token of a logged-in user on with ItemDetailRequest
 */
public class FirebaseInstanceService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        sendTokenToServer();
    }

    private void sendTokenToServer() {
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        UserSession userSession = UserSession.getInstance(this);

        // A refresh that arrives while logged out is dropped, and nothing in this class keeps the
        // token for a later login.
        if (userSession.isLoggedIn() && !StringUtils.isEmpty(deviceToken)) {
            NotificationToken notificationToken = new NotificationToken();
            notificationToken.setUserId(userSession.getId());
            notificationToken.setToken(deviceToken);

            new ItemDetailRequest(this, notificationToken).execute();
        }
    }
}

/*
 * Base activity that keeps two server records current for a logged-in user. onCreate sends the
 * user to UpdateScreen when the session requires an update. On each onResume, if the session is
 * logged in and the device is online, it sends the Firebase push token and an opened schedule,
 * each only when the session's matching should check allows it. Each send stamps the current time
 * in the session before the request, stamps it again on success and resets it to 0 in either error
 * callback.
 */
package com.rallavik.android.screens.base;

import android.content.Intent;
import android.os.Bundle;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.StringUtils;
import com.rallavik.date.HongKongDates;
import com.rallavik.api.model.NotificationToken;
import com.rallavik.api.model.UserSchedule;
import com.rallavik.android.library.UpdateScreen;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.request.notification.ItemDetailRequest;
import com.rallavik.android.library.api.notifications.ChatLoadRequest;
import com.rallavik.android.library.internet.InternetCheckActivity;
import com.rallavik.android.library.internet.InternetUtils;
import com.google.firebase.iid.FirebaseInstanceId;

public class BaseSyncScreen extends InternetCheckActivity implements
        ItemDetailRequest.ItemDetailListener,
        ChatLoadRequest.ChatLoadCallback {

    /**
     * Set in onCreate, which runs before onResume, so onResume can read it.
     */
    private UserSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = UserSession.getInstance(this);

        if (session.isUpdateRequired()) {
            Intent intent = new Intent(this, UpdateScreen.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, leaving
            // UpdateScreen as its only screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Only leaves this method; a subclass's onCreate carries on after its super.onCreate
            // call returns.
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (session.isLoggedIn()) {
            if (InternetUtils.isConnected(this)) {
                syncPushToken();
                syncOpenedSchedule();
            }
        }
    }

    //<editor-fold desc="Syncing Push Token">
    private void syncPushToken() {
        // The token can be null or empty before Firebase has issued one; the check below then
        // skips this resume.
        String token = FirebaseInstanceId.getInstance().getToken();

        if (!session.shouldSetNotificationToken() || StringUtils.isEmpty(token)) {
            return;
        }

        // Stamped before sending, so the stamp is already set while the request is out.
        session.setCalledSetNotificationToken(HongKongDates.nowMillis());

        NotificationToken notificationToken = new NotificationToken();
        notificationToken.setUserId(session.getId());
        notificationToken.setToken(token);

        // This screen is the listener, so results land in onTokenSent, onTokenException or
        // onTokenError.
        ItemDetailRequest request = new ItemDetailRequest(this, notificationToken, this);
        // The request takes the token wrapped with the session's user id.
        request.execute();
    }

    @Override
    public void onTokenSent(NotificationToken response) {
        session.setCalledSetNotificationToken(HongKongDates.nowMillis());
    }

    @Override
    public void onTokenException(Exception e) {
        // 0 replaces the stamp on failure, the same in both error callbacks.
        session.setCalledSetNotificationToken(0);
    }

    @Override
    public void onTokenError(ErrorCode error) {
        session.setCalledSetNotificationToken(0);
    }
    //</editor-fold>

    //<editor-fold desc="Opened Schedule Sync">
    private void syncOpenedSchedule() {
        long userId = session.getId();

        // Same pattern as the token: stamp, send, then restamp on success or reset to 0 on error.
        if (session.shouldSetOpenedRallavik()) {
            session.setCalledSetOpenedRallavik(HongKongDates.nowMillis());

            UserSchedule userSchedule = new UserSchedule();
            userSchedule.setUserId(userId);
            userSchedule.setOpenedRallavikSchedule(HongKongDates.nowMillis());

            ChatLoadRequest chatLoadRequest = new ChatLoadRequest(this, userSchedule);
            chatLoadRequest.setCallback(this);
            chatLoadRequest.execute();
        }
    }

    @Override
    public void onScheduleSent(UserSchedule response) {
        session.setCalledSetOpenedRallavik(HongKongDates.nowMillis());
    }

    @Override
    public void onScheduleException(Exception e) {
        session.setCalledSetOpenedRallavik(0);
    }

    @Override
    public void onScheduleError(ErrorCode error) {
        session.setCalledSetOpenedRallavik(0);
    }
    //</editor-fold>
}

/*
 * Base activity for screens with a notifications, chats and profile tab bar. setupTabs finds the
 * three tab views and registers this activity as their click listener. onClick opens the chosen
 * screen, and for notifications or chats also sends a UserSchedule stamped with the current time
 * for that tab and clears that tab's badge. setNotificationCount and setChatCount swap between a
 * count text and an icon on the UI thread.
 */
package com.rallavik.android.screens.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavik.date.HongKongDates;
import com.rallavik.api.model.UserSchedule;
import com.rallavik.android.R;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.api.notifications.ChatHistoryRequest;
import com.rallavik.android.library.api.notifications.ChatSendRequest;

public class TabMenuScreen extends BaseSyncScreen implements View.OnClickListener {

    /**
     * The three tab fields stay null until setupTabs runs, which has to happen after the layout
     * holding these ids is set; until then onClick ignores clicks.
     */
    private LinearLayout notifsButton;
    private LinearLayout chatsButton;
    private LinearLayout profileButton;

    public void setupTabs() {
        notifsButton = (LinearLayout) findViewById(R.id.notifs);
        notifsButton.setOnClickListener(this);

        chatsButton = (LinearLayout) findViewById(R.id.chats);
        chatsButton.setOnClickListener(this);

        profileButton = (LinearLayout) findViewById(R.id.profile);
        profileButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (notifsButton != null && notifsButton.getId() == view.getId()) {
            Navigator.openNotifications(this);

            UserSchedule userSchedule = new UserSchedule();
            userSchedule.setUserId(UserSession.getInstance(this).getId());
            userSchedule.setOpenedNotificationSchedule(HongKongDates.nowMillis());

            ChatHistoryRequest chatRequest = new ChatHistoryRequest(this, userSchedule);
            // Sent without a listener, so its reply is not handled here.
            chatRequest.execute();

            // The badge is cleared right away, not after the request replies.
            setNotificationCount(0);
        }

        if (chatsButton != null && chatsButton.getId() == view.getId()) {
            Navigator.openChatHome(this);

            UserSchedule userSchedule = new UserSchedule();
            userSchedule.setUserId(UserSession.getInstance(this).getId());
            userSchedule.setOpenedChatSchedule(HongKongDates.nowMillis());

            ChatSendRequest chatRequest = new ChatSendRequest(this, userSchedule);
            chatRequest.execute();

            // Same order as the notifications tab: open, send the schedule, clear the badge.
            setChatCount(0);
        }

        if (profileButton != null && profileButton.getId() == view.getId()) {
            // The profile opens without any schedule request or badge change.
            Navigator.openProfile(this, UserSession.getInstance(this).toUserInfo());
        }
    }

    public void setNotificationCount(final int count) {
        // Posted through runOnUiThread, so callers on background threads can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvNotifications = (TextView) findViewById(R.id.tv_notifications);
                ImageView ivNotifications = (ImageView) findViewById(R.id.iv_notifications);

                // Above 0 shows the number and hides the icon, e.g. 3 shows "3"; 0 or a negative
                // count shows the icon instead.
                if (count > 0) {
                    tvNotifications.setVisibility(View.VISIBLE);
                    tvNotifications.setText("" + count);
                    ivNotifications.setVisibility(View.GONE);
                } else {
                    tvNotifications.setVisibility(View.GONE);
                    ivNotifications.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setChatCount(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvChats = (TextView) findViewById(R.id.tv_chats);
                ImageView ivChats = (ImageView) findViewById(R.id.iv_chats);

                // Same rule as the notification badge.
                if (count > 0) {
                    tvChats.setVisibility(View.VISIBLE);
                    tvChats.setText("" + count);
                    ivChats.setVisibility(View.GONE);
                } else {
                    tvChats.setVisibility(View.GONE);
                    ivChats.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}

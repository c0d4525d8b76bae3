/*
 * Shows one Daily entry and turns a tap into navigation. bind stores the item and fills in the
 * title, the message, a relative time and a background that is grayish for unopened items. onClick
 * sends a FriendStatusRequest for the item, repaints the row white at once, then picks a screen
 * from the item's type. The handler reads the item set by the last bind, so bind must run before
 * any click.
 */
package com.rallavik.android.daily;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.library.request.daily.FriendStatusRequest;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.date.HongKongDates;
import com.rallavik.api.model.Daily;
import com.rallavik.api.model.NavigationTarget;

public class DailyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Activity activity;
    private Daily item;

    private TextView titleView;
    private TextView messageView;
    private TextView timestampView;
    private LinearLayout background;

    public DailyViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;

        background = (LinearLayout) itemView.findViewById(R.id.background);
        titleView = (TextView) itemView.findViewById(R.id.title);
        // Only these three text views get the listener; itemView itself gets none, so only taps on
        // them reach onClick.
        titleView.setOnClickListener(this);
        messageView = (TextView) itemView.findViewById(R.id.message);
        messageView.setOnClickListener(this);
        timestampView = (TextView) itemView.findViewById(R.id.timestamp);
        timestampView.setOnClickListener(this);
    }

    public void bind(Daily item) {
        this.item = item;
        titleView.setText(item.getTitle());
        messageView.setText(item.getMessage());
        timestampView.setText(HongKongDates.formatRelative(item.getTimestamp()));

        // Unopened items get a grayish background
        int color = ContextCompat.getColor(activity, R.color.white);
        if (!item.isOpened()) {
            color = ContextCompat.getColor(activity, R.color.grayish_white);
        }
        this.background.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        // The request is sent on every tap, before navigation, even for types that match no branch
        // below.
        new FriendStatusRequest(activity, item).execute();

        // Only the view is repainted. The item's opened flag is not changed here, so a rebind
        // still paints from item.isOpened().
        background.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

        // The type is checked against each target's value in turn. A type that matches none keeps
        // the user on this screen, and the WEBSITE branch passes getWebsite instead of the action
        // id.
        if (item.getType() == NavigationTarget.HOME.getValue()) {
            Navigator.openHome(activity);

        } else if (item.getType() == NavigationTarget.ACTIVITY.getValue()) {
            Navigator.openActivityFromNotification(activity, item.getActionId());

        } else if (item.getType() == NavigationTarget.PROFILE.getValue()) {
            Navigator.openProfileFromNotification(activity, item.getActionId());

        } else if (item.getType() == NavigationTarget.WEBSITE.getValue()) {
            Navigator.openBrowser(activity, item.getWebsite());

        } else if (item.getType() == NavigationTarget.GROUP_CHAT.getValue()) {
            Navigator.openGroupChat(activity, item.getActionId());
        }
    }
}

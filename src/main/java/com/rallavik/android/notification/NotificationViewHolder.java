/*
 * Renders one notification row: the user's picture, HTML content, a relative time and a background
 * that stays gray until opened. A tap anywhere on the row first repaints it white, so the change
 * shows before any rebind, then forwards the bound item to the NotificationClickListener. Without
 * a listener a tap does nothing, not even the repaint.
 */
package com.rallavik.android.notification;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.library.ImageLoader;
import com.rallavik.date.HongKongDates;
import com.rallavik.api.model.NotificationDetails;

public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private NotificationClickListener listener;

    private Activity activity;
    private NotificationDetails item;
    private LinearLayout background;
    private ImageView iconView;
    private TextView contentView;
    private TextView scheduleView;

    public interface NotificationClickListener {
        /**
         * Receives the item from the holder's most recent bind.
         */
        void onNotificationClick(NotificationDetails details);
    }

    public NotificationViewHolder(Activity activity, View itemView) {
        super(itemView);

        this.activity = activity;
        this.background = (LinearLayout) itemView.findViewById(R.id.ll_background);
        this.iconView = (ImageView) itemView.findViewById(R.id.iv_user);
        this.contentView = (TextView) itemView.findViewById(R.id.tv_content);
        this.scheduleView = (TextView) itemView.findViewById(R.id.tv_schedule);

        itemView.setOnClickListener(this);
    }

    public void setListener(NotificationClickListener listener) {
        this.listener = listener;
    }

    public void bind(NotificationDetails item) {
        this.item = item;
        ImageLoader.loadFacebookPicture(activity, item.getFacebookId(), iconView, 50);

        // The content is parsed as HTML, so tags in it become styled text instead of showing
        // literally.
        Spanned content = Html.fromHtml(item.getContent());
        contentView.setText(content);

        String time = HongKongDates.formatRelative(item.getTimestamp());
        scheduleView.setText(time);

        // Unopened notifications get a grayish background
        int color = ContextCompat.getColor(activity, R.color.white);
        if (!item.isOpened()) {
            color = ContextCompat.getColor(activity, R.color.grayish_white);
        }
        this.background.setBackgroundColor(color);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The repaint happens only when a listener is present, just before the click is
            // forwarded.
            int color = ContextCompat.getColor(activity, R.color.white);
            background.setBackgroundColor(color);

            listener.onNotificationClick(item);
        }
    }
}

/*
 * Lists NotificationDetails rows newest first, with no repeated notification id, and acts as the
 * click listener for every holder it binds. setItems merges a non-empty batch into the stored
 * list, sorts it by descending timestamp and refreshes the view. A null or empty batch changes
 * nothing and sends no notify. On a click the adapter marks the stored copy as opened, opens a
 * screen for join, posted or rating types, and then sends a MemberRemoveRequest for the item
 * whatever its type.
 */
package com.rallavik.android.notification;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavik.android.R;
import com.rallavik.android.library.request.notification.MemberRemoveRequest;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.api.model.NotificationDetails;
import com.rallavik.api.model.NotificationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder>
        implements NotificationViewHolder.NotificationClickListener {

    private Activity activity;
    private LinearLayoutManager layoutManager;
    private List<NotificationDetails> items;

    public NotificationAdapter(Activity activity) {
        this.activity = activity;
        this.layoutManager = new LinearLayoutManager(activity);

        // The field is still null when the constructor runs, so this always creates a fresh list.
        if (items == null) items = new ArrayList<>();
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setItems(List<NotificationDetails> items) {
        if (items != null && items.size() > 0) {
            for (NotificationDetails item : items) {
                addItem(item);
            }
            // Newest first
            Collections.sort(this.items, new Comparator<NotificationDetails>() {
                public int compare(NotificationDetails o1, NotificationDetails o2) {
                    return compareItems(o1, o2);
                }

                public int compareItems(NotificationDetails o1, NotificationDetails o2) {
                    if (o1 == null || o2 == null) return 1;
                    // Descending order: for timestamps 100 and 200 the 200 item sorts first.
                    return Long.valueOf(o2.getTimestamp()).compareTo(o1.getTimestamp());
                }
            });
            notifyDataSetChanged();
        }
    }

    private void addItem(NotificationDetails item) {
        if (!containsItem(item)) {
            this.items.add(item);
        }
    }

    /**
     * Linear scan by notification id. setItems uses it through addItems to skip notifications
     * already stored.
     */
    public boolean containsItem(NotificationDetails item) {
        for (NotificationDetails existing : items) {
            if (existing.getNotificationId() == item.getNotificationId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public NotificationViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.holder_notification, parent, false);
        return new NotificationViewHolder(activity, rootView);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(NotificationViewHolder holder, int position) {
        NotificationDetails item = items.get(position);
        holder.bind(item);
        // The adapter passes itself, so a click on any row comes back to onNotificationClick.
        holder.setListener(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onNotificationClick(NotificationDetails item) {
        // Looks up the stored item by id instead of using the passed object, so the opened flag is
        // set on the list's copy and survives rebinds. The loop stops at the first match.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getNotificationId() == item.getNotificationId()) {
                items.get(i).setOpened(true);
                break;
            }
        }
        // These are separate checks. Types other than JOIN, POSTED and RATING open no screen but
        // still send the request below.
        if (item.getType() == NotificationType.JOIN.getCode() || item.getType() == NotificationType.POSTED.getCode()) {
            Navigator.openActivityFromNotification(activity, item.getActionId());
        }
        if (item.getType() == NotificationType.RATING.getCode()) {
            Navigator.openRatingsList(activity);
        }
        new MemberRemoveRequest(activity, item).execute();
    }
}

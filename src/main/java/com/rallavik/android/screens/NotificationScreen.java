/*
 * Shows the user's notifications in a pull-to-refresh list, loaded page by page through
 * MemberListRequest. reload resets paging, builds a new adapter and scroll listener and asks for
 * the first page; scrolling near the end calls loadMore for the next one. The callbacks stop the
 * spinner, advance the offset and hand each page to the adapter, and NO_MORE_NOTIFICATIONS ends
 * paging. With no notifications at all an empty view appears whose link opens the home screen.
 */
package com.rallavik.android.screens;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.notification.NotificationAdapter;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.request.notification.MemberListRequest;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.NotificationDetails;

import java.util.List;

public class NotificationScreen extends ToolbarScreen
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MemberListRequest.MemberListListener {

    private SwipeRefreshLayout refreshLayout;
    private MemberListRequest loadTask;

    private int lastVisiblePosition;
    private int nextOffset;
    private int itemCount;
    /**
     * Set on NO_MORE_NOTIFICATIONS and cleared only by reload; while it is true loadMore sends
     * nothing.
     */
    private boolean noMoreNotifications;
    private NotificationAdapter notificationAdapter;
    private LinearLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_notification);
        setToolbarTitle(R.string.notifications);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        emptyView = (LinearLayout) findViewById(R.id.ll_no_notifications_yet);
        reload();
    }

    @Override
    protected void reload() {
        emptyView.setVisibility(View.GONE);
        nextOffset = 0;
        // Cancelling and clearing the old request lets the first page start at once instead of
        // waiting for that request to finish.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = null;
        noMoreNotifications = false;
        notificationAdapter = new NotificationAdapter(this);
        RecyclerView notificationList = (RecyclerView) findViewById(R.id.rv_notifications);
        notificationList.setAdapter(notificationAdapter);
        notificationList.setLayoutManager(notificationAdapter.getLayoutManager());
        // Old scroll listeners are removed so only one, tied to the new adapter, calls loadMore.
        notificationList.clearOnScrollListeners();
        notificationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 12 items and the last visible at 3, 12 <= 13 holds and loadMore runs; the
                // idle check drops repeats while a page loads.
                itemCount = notificationAdapter.getLayoutManager().getItemCount();
                lastVisiblePosition = notificationAdapter.getLayoutManager().findLastVisibleItemPosition();
                // Request the next page when the end of the list comes near.
                if (itemCount <= (lastVisiblePosition + 10)) {
                    loadMore();
                }
            }
        });
        loadMore();
    }

    public void loadMore() {
        // At most one request runs at a time; the listener is passed through the constructor
        // rather than a setter.
        if (isLoadIdle() && !noMoreNotifications) {
            refreshLayout.setRefreshing(true);
            loadTask = new MemberListRequest(this, nextOffset, this);
            loadTask.execute();
        }
    }

    private boolean isLoadIdle() {
        return loadTask == null || (loadTask != null && loadTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Override
    public void onNotificationsLoaded(List<NotificationDetails> notifications) {
        refreshLayout.setRefreshing(false);
        // Each page moves the offset by 10, so the third request asks from offset 20.
        nextOffset += 10;
        // The page goes to setItems; the empty view is only hidden here, never shown.
        notificationAdapter.setItems(notifications);
        if (notificationAdapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadError(Exception e) {
        refreshLayout.setRefreshing(false);
        ToastUtils.showException(this, e);
    }

    @Override
    public void onServerError(ErrorCode error) {
        if (error.getCode() == ErrorCode.NO_MORE_NOTIFICATIONS.getCode()) {
            noMoreNotifications = true;
            // The empty view, and the binding of its link, appear only when paging ends with
            // nothing loaded.
            if (notificationAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                TextView link = (TextView) findViewById(R.id.btn_find_activities);
                link.setOnClickListener(this);
            }
        } else {
            // Other server errors leave paging on, so a later scroll can ask for the same offset
            // again.
            ToastUtils.showError(this, error);
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Runs after the base screen's onClick; only the empty view's link is handled here.
        if (v.getId() == R.id.btn_find_activities) {
            Navigator.openHome(this);
        }
    }

    @Override
    public void onRefresh() {
        reload();
    }
}

/*
 * Lists the people who viewed a post, loading pages through PostListRequest with this screen as
 * the callback. reload resets the list, the offset and the end flag, then asks for the first page.
 * Scrolling near the end calls loadNextPage, which starts a request only when no other is running
 * and the end has not been reached. A non-empty page is appended and moves the offset on. An empty
 * page stops further paging until the next reload.
 */
package com.rallavik.android.screens;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.rallavik.android.R;
import com.rallavik.android.adapters.user.BuddyAdapter;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.requests.PostListRequest;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The people who viewed an activity, one page at a time. The activity's id comes as a long under
 * "post_id".
 */
public class ActivityViewsScreen extends ToolbarScreen implements SwipeRefreshLayout.OnRefreshListener, PostListRequest.PostListCallback {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView viewerList;
    private LinearLayoutManager layoutManager;
    private BuddyAdapter adapter;
    private List<User> viewers;

    private long postId;
    /**
     * Moves on by 10 after each non-empty page, whatever that page's size.
     */
    private int pageOffset;
    private boolean noMoreViewers;
    private int totalItemCount, lastVisibleItem;
    private PostListRequest loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_activity_views);
        setToolbarTitle(R.string.people_who_viewed);

        // A missing extra gives 0.
        postId = getIntent().getLongExtra("post_id", 0);

        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        reload();
    }

    @Override
    protected void reload() {
        // A page still loading for the old list is cancelled, so the first page loads again.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // BuddyAdapter keeps the list by reference, so pages are added to viewers and the adapter
        // is told.
        viewers = new ArrayList<>();
        adapter = new BuddyAdapter(viewers);
        layoutManager = new LinearLayoutManager(this);
        viewerList = findViewById(R.id.rv_users);
        viewerList.setLayoutManager(layoutManager);
        viewerList.setAdapter(adapter);

        // Reload adds a new listener each time, so the old one is removed first so that a scroll
        // triggers loadNextPage only once.
        viewerList.clearOnScrollListeners();
        viewerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Loads ahead when the last visible row is within 10 of the end: with 25 rows and
                // row 15 visible, 25 <= 25 asks for more.
                if (totalItemCount <= (lastVisibleItem + 10)) {
                    loadNextPage();
                }
            }
        });

        pageOffset = 0;
        noMoreViewers = false;
        loadNextPage();
    }

    private void loadNextPage() {
        // At most one request runs at a time. A call made while one is running, or after the end
        // was reached, only hides the spinner.
        if (isLoaderIdle() && !noMoreViewers) {
            refreshLayout.setRefreshing(true);

            loadTask = new PostListRequest(this, postId, pageOffset);
            loadTask.setListener(this);
            loadTask.execute();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    private boolean isLoaderIdle() {
        // A finished task counts as idle, so the field can keep the last task without blocking the
        // next page.
        return loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onViewersLoaded(List<User> users) {
        refreshLayout.setRefreshing(false);

        // The server answers a page past the end with an empty list, which ends paging.
        if (users.isEmpty()) {
            noMoreViewers = true;
            return;
        }

        viewers.addAll(users);
        adapter.notifyDataSetChanged();
        pageOffset += 10;
    }

    @Override
    public void onError(Exception e) {
        // The offset is left unchanged on failure, so the next scroll or refresh asks for the same
        // page again.
        refreshLayout.setRefreshing(false);
        ToastUtils.showException(this, e);
    }

    @Override
    public void onFailure(ErrorCode error) {
        refreshLayout.setRefreshing(false);
        ToastUtils.showError(this, error);
    }
}

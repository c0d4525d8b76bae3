/*
 * Lists a user's previous activities page by page; the user comes from the "User" extra. reload
 * makes a new adapter and scroll listener, resets the offset and end flag, and asks for the first
 * page. Both reload and the scroll listener call loadNextPage, which starts a GetActivities task
 * against the previous-activities endpoint only when no task is running and the end has not been
 * reached. onActivities adds posts and moves the offset forward. A NO_PREVIOUS_ACTIVITIES error
 * marks the end and shows an empty message if nothing was loaded.
 */
package com.rallavik.android.screens;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.feed.PostAdapter;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.post.GetActivities;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.User;

import java.util.ArrayList;

public class PreviousActivitiesScreen extends ToolbarScreen implements SwipeRefreshLayout.OnRefreshListener, GetActivities.Listener {
    private GetActivities loadTask;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Moved forward by 5 for each page received and reset to 0 by reload.
     */
    private int pageOffset;
    private PostAdapter adapter;
    private User user;
    private RecyclerView recyclerView;
    private TextView emptyView;

    /**
     * Set by the NO_PREVIOUS_ACTIVITIES error and cleared only by reload. While it is set,
     * loadNextPage starts nothing.
     */
    private boolean noMoreActivities;
    private int lastVisibleItem, totalItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_previous_activities);
        setToolbarTitle(R.string.previous_activities);

        String userString = getIntent().getStringExtra("User");
        // Read once here, so every refresh loads the same user.
        user = new User(userString);

        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        reload();
    }

    @Override
    protected void reload() {
        // Pull-to-refresh starts over here: a page still loading is cancelled, and a new adapter,
        // offset 0 and the end flag cleared make fetching restart at the first page.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        adapter = new PostAdapter(this);
        adapter.setSortMode(2);
        recyclerView = findViewById(R.id.rv_groups);
        recyclerView.setLayoutManager(adapter.getLayoutManager());
        recyclerView.setAdapter(adapter);

        // Clearing first stops each reload from adding another listener, which would call
        // loadNextPage more than once per scroll.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page when the list is scrolled close to its end
                totalItemCount = adapter.getLayoutManager().getItemCount();
                lastVisibleItem = adapter.getLayoutManager().findLastVisibleItemPosition();
                // Loads more when totalItemCount is at most lastVisibleItem + 5. For example, 20
                // and 15 trigger a load, but 21 and 15 do not.
                if (totalItemCount <= (lastVisibleItem + 5)) {
                    loadNextPage();
                }
            }
        });

        emptyView = findViewById(R.id.tv_posts);
        emptyView.setVisibility(View.GONE);
        pageOffset = 0;
        noMoreActivities = false;
        loadNextPage();
    }

    private void loadNextPage() {
        // Scroll events come in quickly, so this check keeps a second page from loading while one
        // is still running.
        if (isTaskIdle() && !noMoreActivities) {
            refreshLayout.setRefreshing(true);
            loadTask = new GetActivities(this, user.getId(), pageOffset, ActivityPost.ActivityEndpoints.getPreviousUrl, this);
            loadTask.execute();
        } else {
            // When a load is already running or the end has been reached, the refresh indicator is
            // turned off instead.
            refreshLayout.setRefreshing(false);
        }
    }

    private boolean isTaskIdle() {
        // A task that is still pending or running counts as busy; reload sets loadTask to null so
        // it can start again.
        return loadTask == null || (loadTask != null && loadTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    private void updateTitle() {
        // The singular title is used only when the adapter holds exactly one item.
        if (adapter.getItemCount() == 1)
            setToolbarTitle(R.string.previous_activity);
        else
            setToolbarTitle(R.string.previous_activities);
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onActivities(ArrayList<ActivityPost> posts, int activityCount) {
        refreshLayout.setRefreshing(false);
        adapter.addPosts(posts);
        showList();
        updateTitle();
        // The offset grows by 5 whatever the number of posts returned, so after two pages it is
        // 10.
        pageOffset += 5;
    }

    @Override
    public void onException(Exception e) {
        refreshLayout.setRefreshing(false);
        ToastUtils.showException(this, e);
    }

    @Override
    public void onOffset(int offset) {

    }

    @Override
    public void onApiError(ErrorCode error) {
        refreshLayout.setRefreshing(false);
        if (error.getCode() == ErrorCode.NO_PREVIOUS_ACTIVITIES.getCode()) {
            noMoreActivities = true;
            // The empty message shows only if nothing was loaded. When earlier pages exist, the
            // list stays visible and only paging stops.
            if (adapter.getItemCount() == 0) {
                String emptyStateString = getString(R.string.format_has_no_previous_activities_yet);
                // The format string is filled with the user's first name.
                emptyView.setText(String.format(emptyStateString, user.getFirstName()));
                showEmptyState();
            }
        } else {
            ToastUtils.showError(this, error);
        }
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}

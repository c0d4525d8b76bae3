/*
 * Shows a user's profile, loaded with UserRequest, with their upcoming activities paged below it.
 * reload reads the "User", "id" and "user_id" extras and starts a profile request for each one
 * that is not empty. onUserLoaded stores the user and rebuilds the list, then asks for the first
 * page. The scroll listener puts the name in the toolbar and loads more pages. onActivities
 * records the total upcoming count and ends paging through onApiError once the adapter reaches it.
 * Results with codes 2000 and 4000 reload the profile or update the rating.
 */
package com.rallavik.android.screens;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.rallavik.android.R;
import com.rallavik.android.feed.ProfileAdapter;
import com.rallavik.android.library.DpUtils;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.post.GetActivities;
import com.rallavik.android.library.api.profile.UserRequest;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.StringUtils;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.User;

import java.util.ArrayList;

/**
 * Controller responsible for fetching the upcoming activities of a user.
 */
public class ProfileScreen extends ToolbarScreen implements SwipeRefreshLayout.OnRefreshListener, GetActivities.Listener, UserRequest.UserCallback {
    private ProfileAdapter adapter;
    private User user;
    private RecyclerView recyclerView;
    private boolean noMoreActivities;
    /**
     * scrollDistance is the sum of vertical scroll deltas since the last setupList.
     * headerThreshold is 40dp in pixels.
     */
    private int pageOffset, scrollDistance, headerThreshold;
    private int lastVisibleItem, totalItemCount;
    private GetActivities loadTask;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_profile);
        setToolbarTitle("");
        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        headerThreshold = DpUtils.dpToPx(this, 40);
        reload();
    }

    @Override
    public void reload() {
        // The indicator stays on until an activities callback or an error callback turns it off;
        // onUserLoaded does not turn it off.
        refreshLayout.setRefreshing(true);

        String userString = getIntent().getStringExtra("User");
        // Each non-empty extra starts its own request. An intent with more than one starts
        // several, and each onUserLoaded rebuilds the list.
        if (!StringUtils.isEmpty(userString)) {
            user = new User(userString);
            // The numeric id is turned into a string, because the request takes the same string
            // type as the other two extras.
            fetchUserProfile(user.getId() + "");
        }

        String id = getIntent().getStringExtra("id");
        if (!StringUtils.isEmpty(id)) {
            fetchUserProfile(id);
        }

        String userId = getIntent().getStringExtra("user_id");
        if (!StringUtils.isEmpty(userId)) {
            fetchUserProfile(userId);
        }
    }

    private void fetchUserProfile(String userId) {
        // When the screen was opened from a notification, home navigation is turned on for it.
        boolean comingFromNotificationScreen = getIntent().getBooleanExtra("from_notification_screen", false);
        if (comingFromNotificationScreen) {
            setHomeNavigation(true);
        }

        UserRequest task = new UserRequest(this, userId);
        task.setCallback(this);
        task.execute();
    }

    private void setupAndLoad() {
        setupList();
        loadNextPage();
    }

    /**
     * Runs on every user load. It resets paging, and the upcoming activity count goes back to -1,
     * which hasReachedLimit treats as "no limit known".
     */
    private void setupList() {
        noMoreActivities = false;
        pageOffset = 0;
        scrollDistance = 0;
        user.setUpcomingActivityCount(-1);
        adapter = new ProfileAdapter(this, user);
        adapter.setSortMode(1);
        recyclerView = findViewById(R.id.rv_groups);
        recyclerView.setLayoutManager(adapter.getLayoutManager());
        recyclerView.setAdapter(adapter);

        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Show the user's name in the toolbar once the header is scrolled away
                scrollDistance += dy;
                // Scrolling up lowers scrollDistance because dy is negative, so the title clears
                // again once the header is back in view.
                if (scrollDistance > headerThreshold) {
                    setToolbarTitle(user.getFullName());
                } else {
                    setToolbarTitle("");
                }

                totalItemCount = adapter.getLayoutManager().getItemCount();
                lastVisibleItem = adapter.getLayoutManager().findLastVisibleItemPosition();
                // Same rule as the previous-activities list: load when totalItemCount is at most
                // lastVisibleItem + 5.
                if (totalItemCount <= (lastVisibleItem + 5)) {
                    loadNextPage();
                }
            }
        });
    }

    private void loadNextPage() {
        // Unlike the previous-activities list, a busy or finished state leaves the refresh
        // indicator as it is.
        if (isTaskIdle() && !noMoreActivities) {
            refreshLayout.setRefreshing(true);
            loadTask = new GetActivities(this, user.getId(), pageOffset, ActivityPost.ActivityEndpoints.getUpcomingUrl, this);
            loadTask.execute();
        }
    }

    private boolean isTaskIdle() {
        return loadTask == null || (loadTask != null && loadTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * With no activity count yet there is no limit. Otherwise the limit is reached once the last
     * position, item count - 1, is at or past it; for example, 6 items and a count of 5 give true.
     */
    private boolean hasReachedLimit() {
        if (user.getUpcomingActivityCount() == -1)
            return false;

        return (adapter.getItemCount() - 1) >= user.getUpcomingActivityCount();
    }

    @Override
    public void onActivities(ArrayList<ActivityPost> posts, int activityCount) {
        refreshLayout.setRefreshing(false);
        // The offset moves forward by 5 per page, before the posts are added.
        pageOffset += 5;
        // A count of -1 from the task leaves the last known count and the adapter's profile
        // unchanged.
        if (activityCount != -1) {
            user.setUpcomingActivityCount(activityCount);
            adapter.setProfile(user);
        }

        adapter.addPosts(posts);
        if (hasReachedLimit()) {
            // Reaching the known count takes the same path as the server's NO_UPCOMING_ACTIVITIES
            // error, which stops further paging.
            onApiError(ErrorCode.NO_UPCOMING_ACTIVITIES);
        }
    }

    @Override
    public void onRefresh() {
        reload();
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
        if (error.getCode() == ErrorCode.NO_UPCOMING_ACTIVITIES.getCode()) {
            noMoreActivities = true;
            // If no count was ever received, 0 is set so the adapter gets a defined count.
            if (user.getUpcomingActivityCount() == -1) {
                user.setUpcomingActivityCount(0);
                adapter.setProfile(user);
            }
            // The adapter is redrawn, so its items reflect the finished state and any new count.
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showError(this, error);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A result of 2000 reloads the whole profile, which starts a fresh user request.
            if (requestCode == 2000) {
                reload();
            }

            if (requestCode == 4000) {
                // If the extra is missing, the rating is 0f. The adapter is updated only when the
                // value differs from its current rating.
                float rating = data.getFloatExtra("average_rating", 0f);
                if (adapter.getRating() != rating)
                    adapter.updateRating(rating);
            }
        }
    }

    @Override
    public void onUserLoaded(User user) {
        // Replaces the user parsed in reload, so paging and the toolbar name use the loaded user.
        this.user = user;
        setupAndLoad();
    }

    @Override
    public void onUserException(Exception e) {
        refreshLayout.setRefreshing(false);
        ToastUtils.showException(this, e);
    }

    @Override
    public void onUserApiError(ErrorCode error) {
        refreshLayout.setRefreshing(false);
        ToastUtils.showError(this, error);
    }
}

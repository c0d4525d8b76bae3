/*
 * Shows the home feed of ActivityPost items with pull-to-refresh, paging on scroll and a bottom
 * progress bar, next to a drawer handled by HomeDrawerController. reload resets the feed through
 * setupGroups, which requests offsets 0 and 10 together, then startInitialLoads sends the
 * notification count request and the presenter's ratings and daily count fetches. GetActivities
 * answers through onOffset, onActivities and onApiError, and onOffset decides where the next page
 * starts. The screen registers with NotificationService in onCreate and onResume, clears that on
 * pause and destroy, and asks for a country when the session has no location.
 */
package com.rallavik.android.screens;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.feed.PostAdapter;
import com.rallavik.android.library.DpUtils;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.api.notifications.NotificationCountRequest;
import com.rallavik.android.library.post.GetActivities;
import com.rallavik.android.notifications.NotificationService;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.android.screens.base.TabMenuScreen;
import com.rallavik.android.dialogs.SetCountryDialog;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ActivityPost;

import java.util.ArrayList;

public class HomeScreen extends TabMenuScreen implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        SetCountryDialog.SetCountryListener, GetActivities.Listener, NotificationCountRequest.NotificationCountCallback {


    private SwipeRefreshLayout refreshLayout;
    private UserSession session;
    private RecyclerView groupsList;
    private PostAdapter groupsAdapter;
    private int lastVisiblePosition;
    private int itemCount;
    private FrameLayout progressBar;
    /**
     * The most recently started feed request; isFeedIdle and isFeedLoading look only at this one.
     */
    private GetActivities feedTask;
    /**
     * Keeps the offset-0 request of the current list so a reload can cancel it along with
     * feedTask.
     */
    private GetActivities firstPageTask;
    /**
     * Set when the server reports no more or no activities; it stops loadMoreGroups and keeps the
     * bottom progress bar hidden.
     */
    private boolean noMoreActivities;
    private LinearLayout noActivitiesView;
    /**
     * Where the next page starts, as last reported through onOffset; reset to 0 for each new list.
     */
    private int pageOffset;
    private TextView postButton;
    private ImageView searchButton;

    private HomeDrawerController presenter;
    /**
     * These flags stop startInitialLoads from sending a request twice; setupGroups clears them, so
     * every reload sends all three again.
     */
    private boolean countsRequested;
    private boolean ratingsRequested;
    private boolean dailyCountRequested;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_home);

        // Registered here and again in onResume, since onPause clears it.
        NotificationService.setHomeScreen(this);
        presenter = new HomeDrawerController(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        progressBar = (FrameLayout) findViewById(R.id.fl_progress_bar);
        noActivitiesView = (LinearLayout) findViewById(R.id.ll_no_posts_yet);
        session = UserSession.getInstance(this);
        setupSearch();
        reload();
    }

    private void startGroupFlow() {
        SetCountryDialog dialog = new SetCountryDialog(this);
        dialog.setListener(this);
        dialog.show();
    }

    @Override
    public void onLocationSaved() {
        reload();
    }

    @Override
    public void reload() {
        // setupGroups must run before startInitialLoads because it clears the request flags that
        // method checks; the swipe spinner stays on until the first page or an error turns it off.
        presenter.showDaily();
        setupTabs();
        setupGroups();
        refreshLayout.setRefreshing(true);
        hideProgress();
        startInitialLoads();
    }

    private void setupGroups() {
        noActivitiesView.setVisibility(View.GONE);
        noMoreActivities = false;
        countsRequested = false;
        ratingsRequested = false;
        dailyCountRequested = false;
        pageOffset = 0;
        // Pages still loading for the old list are cancelled, so only the new requests fill it.
        if (firstPageTask != null) {
            firstPageTask.cancel(true);
            feedTask.cancel(true);
        }

        // A new adapter per reload drops the old posts instead of mixing them with the new pages.
        groupsAdapter = new PostAdapter(this);
        groupsList = (RecyclerView) findViewById(R.id.rv_groups);
        groupsList.setLayoutManager(groupsAdapter.getLayoutManager());
        groupsList.setAdapter(groupsAdapter);

        groupsList.clearOnScrollListeners();
        groupsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 30 items and the last visible at 22, 30 <= 32 calls loadMoreGroups, which
                // still sends nothing until the list can no longer scroll down.
                itemCount = groupsAdapter.getLayoutManager().getItemCount();
                lastVisiblePosition = groupsAdapter.getLayoutManager().findLastVisibleItemPosition();
                // Request the next page when the end of the list comes near.
                if (itemCount <= (lastVisiblePosition + 10)) {
                    loadMoreGroups();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Runs when scrolling starts or stops; canScrollVertically(1) is false only once
                // the list sits at its bottom.
                itemCount = groupsAdapter.getLayoutManager().getItemCount();
                lastVisiblePosition = groupsAdapter.getLayoutManager().findLastVisibleItemPosition();

                // Show the bottom progress bar only while a page is loading at the end of the list.
                if (isFeedLoading() && !noMoreActivities && !groupsList.canScrollVertically(1)) {
                    showProgress();
                } else {
                    hideProgress();
                }
            }
        });
        // The first two pages, offsets 0 and 10, are requested together. feedTask refers only to
        // the second, so the idle and loading checks track that one; firstPageTask keeps the first.
        loadFeed(0);
        firstPageTask = feedTask;
        loadFeed(10);
    }

    private void loadMoreGroups() {
        // Three gates: the tracked request has finished, more pages exist, and the list is at its
        // very bottom. Near the end but still scrollable, nothing is sent yet.
        if (!isFeedIdle() || noMoreActivities || groupsList.canScrollVertically(1))
            return;
        showProgress();
        loadFeed(pageOffset);
    }

    private void loadFeed(int offset) {
        // Each call replaces feedTask, so only the latest request is tracked; earlier ones still
        // report through this same listener.
        feedTask = new GetActivities(this, offset);
        feedTask.setListener(this);
        feedTask.execute();
    }

    @Override
    public void onOffset(int offset) {
        // GetActivities reports the next page's offset here, so loadMoreGroups adds no fixed step
        // of its own.
        pageOffset = offset;
    }

    @Override
    public void onActivities(ArrayList<ActivityPost> activities, int activityCount) {
        hideProgress();
        refreshLayout.setRefreshing(false);
        // Pages are appended in the order their callbacks arrive; the empty view is only hidden
        // here, never shown.
        groupsAdapter.addPosts(activities);
        if (groupsAdapter.getItemCount() > 0) {
            noActivitiesView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onException(Exception e) {
        ToastUtils.showException(this, e);
        hideProgress();
        refreshLayout.setRefreshing(false);
        resetListPadding();
    }

    @Override
    public void onApiError(ErrorCode error) {
        // The empty view, and the binding of its post button, happen only when nothing was loaded,
        // so postButton stays null until this case occurs.
        if (error.getCode() == ErrorCode.NO_ACTIVITIES_YET.getCode()) {
            noMoreActivities = true;
            if (groupsAdapter.getItemCount() == 0) {
                noActivitiesView.setVisibility(View.VISIBLE);
                postButton = (TextView) findViewById(R.id.btn_post_home);
                postButton.setOnClickListener(this);
            }
        } else if (error.getCode() == ErrorCode.NO_MORE_ACTIVITIES.getCode()) {
            noMoreActivities = true;
        } else if (error.getCode() == ErrorCode.AUTHENTICATION_IS_NOT_VALID.getCode()) {
            UserSession.getInstance(this).logout();
            Navigator.openLogin(this);
        } else if (error.getCode() != ErrorCode.LINK_IS_NO_LONGER_VALID.getCode()) {
            ToastUtils.showError(this, error);
        }
        hideProgress();
        refreshLayout.setRefreshing(false);
        resetListPadding();
    }

    private void showProgress() {
        // Adds 40dp of bottom padding while the bar shows; resetListPadding sets the bottom back
        // to 0 after an error, and both keep 10dp on top.
        applyListPadding();
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void applyListPadding() {
        int paddingTopPx = DpUtils.dpToPx(this, 10);
        int paddingBotPx = DpUtils.dpToPx(this, 40);
        groupsList.setPadding(0, paddingTopPx, 0, paddingBotPx);
    }

    private void resetListPadding() {
        int px = DpUtils.dpToPx(this, 10);
        groupsList.setPadding(0, px, 0, 0);
    }

    private boolean isFeedLoading() {
        // Only RUNNING counts, so a request still PENDING leaves the bottom bar hidden.
        return feedTask != null && feedTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    private boolean isFeedIdle() {
        // Idle means no request yet, or the tracked one has FINISHED.
        return feedTask == null || (feedTask != null && feedTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    private void startInitialLoads() {
        if (!countsRequested) {
            countsRequested = true;

            NotificationCountRequest task = new NotificationCountRequest(this);
            task.setCallback(this);
            task.execute();
        }

        if (!ratingsRequested) {
            ratingsRequested = true;
            presenter.fetchRatings();
        }

        if (!dailyCountRequested) {
            dailyCountRequested = true;
            presenter.fetchDailyCount();
        }
    }

    @Override
    public void onCountsLoaded(int notificationCount, int chatCount) {
        setNotificationCount(notificationCount);
        setChatCount(chatCount);
    }

    @Override
    public void onRefresh() {
        reload();
    }

    private void setupSearch() {
        searchButton = (ImageView) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The id checks let one listener serve both the search button and the post button;
        // postButton is null until the empty state binds it.
        if (postButton != null && postButton.getId() == v.getId()) {
            Navigator.openPostActivity(this, null);
        }
        if (searchButton != null && searchButton.getId() == v.getId()) {
            Navigator.openSearch(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (presenter != null) {
            presenter.syncDrawerState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (presenter != null) {
            presenter.onConfigChanged(newConfig);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationService.setHomeScreen(this);
        // A location id of -1 (none chosen yet) opens the country dialog; saving it reloads the screen.
        if (session.getLocationId() == -1L) {
            startGroupFlow();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here and in onDestroy so NotificationService holds no reference to this screen
        // while it is paused or gone.
        NotificationService.setHomeScreen(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationService.setHomeScreen(null);
    }

    // Failures of the counter request are ignored.
    @Override
    public void onCountApiError(ErrorCode error) {
    }

    @Override
    public void onCountError(Exception e) {
    }
}

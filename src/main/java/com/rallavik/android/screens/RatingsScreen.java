package com.rallavik.android.screens;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.rallavik.android.R;
import com.rallavik.android.adapters.rating.ReviewAdapter;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.rating.GetUserRatingBreakdown;
import com.rallavik.android.library.rating.GetUserRatings;
import com.rallavik.android.menu.RatingMenu;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.StringUtils;
import com.rallavik.api.model.Rating;
import com.rallavik.api.model.RatingBreakdown;
import com.rallavik.api.model.User;

import java.util.List;

/**
 * A user's ratings: the header with the average, the star breakdown and the session user's own
 * review, then the reviews one page at a time. The user comes from the "User" extra, or is the
 * session's user when there is none. Leaving hands the average back under "average_rating".
 */
public class RatingsScreen extends ToolbarScreen implements SwipeRefreshLayout.OnRefreshListener, GetUserRatings.Listener, RatingMenu.RatingMenuListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView reviewList;
    private ReviewAdapter adapter;
    private User user;

    private int pageOffset;
    private boolean noMoreRatings;
    private int totalItemCount, lastVisibleItem;
    private GetUserRatings loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_ratings);
        setToolbarTitle(R.string.ratings);

        String userString = getIntent().getStringExtra("User");
        if (!StringUtils.isEmpty(userString)) {
            user = new User(userString);
        } else {
            user = UserSession.getInstance(this).toUserInfo();
        }

        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        reload();
    }

    /**
     * Also runs when RateUserScreen returns RESULT_OK: its request code, 3000, is the one the base
     * class reloads on after the offline screen.
     */
    @Override
    protected void reload() {
        // A page still loading for the old list is cancelled, so the first page loads again.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        adapter = new ReviewAdapter(this);
        adapter.setListener(this);
        reviewList = findViewById(R.id.rv_reviews);
        reviewList.setLayoutManager(adapter.getLayoutManager());
        reviewList.setAdapter(adapter);

        reviewList.clearOnScrollListeners();
        reviewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = adapter.getLayoutManager().getItemCount();
                lastVisibleItem = adapter.getLayoutManager().findLastVisibleItemPosition();
                if (totalItemCount <= (lastVisibleItem + 10)) {
                    loadNextPage();
                }
            }
        });

        pageOffset = 0;
        noMoreRatings = false;
        loadBreakdown();
        loadNextPage();
    }

    private void loadBreakdown() {
        GetUserRatingBreakdown request = new GetUserRatingBreakdown(this, user);
        // A listener of its own, so its failures stay apart from the review pages'.
        request.setListener(new GetUserRatingBreakdown.Listener() {
            @Override
            public void onRatingBreakdown(Rating rating, RatingBreakdown breakdown) {
                adapter.bind(user, rating, breakdown);
                returnAverageRating(breakdown);
            }

            @Override
            public void onApiError(ErrorCode errorCode) {
                ToastUtils.showError(RatingsScreen.this, errorCode);
            }

            @Override
            public void onException(Exception exception) {
                ToastUtils.showException(RatingsScreen.this, exception);
            }
        });
        request.execute();
    }

    /**
     * Set on every load, so however the screen is left the caller (ProfileScreen's request 4000)
     * gets the average the header shows.
     */
    private void returnAverageRating(RatingBreakdown breakdown) {
        if (breakdown != null) {
            Intent data = new Intent();
            data.putExtra("average_rating", breakdown.getAverage());
            setResult(RESULT_OK, data);
        }
    }

    private void loadNextPage() {
        if (isLoaderIdle() && !noMoreRatings) {
            refreshLayout.setRefreshing(true);

            loadTask = new GetUserRatings(this, user, pageOffset);
            loadTask.setListener(this);
            loadTask.execute();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    private boolean isLoaderIdle() {
        return loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onRatings(List<Rating> ratings) {
        refreshLayout.setRefreshing(false);

        // The server answers a page past the end with an empty list, which ends paging.
        if (ratings.isEmpty()) {
            noMoreRatings = true;
            return;
        }

        adapter.addReviews(ratings);
        pageOffset += 10;
    }

    @Override
    public void onApiError(ErrorCode errorCode) {
        refreshLayout.setRefreshing(false);
        ToastUtils.showError(this, errorCode);
    }

    @Override
    public void onException(Exception exception) {
        refreshLayout.setRefreshing(false);
        ToastUtils.showException(this, exception);
    }

    @Override
    public void onRatingDeleted() {
        reload();
    }
}

/*
 * Shows a pull-to-refresh list of Daily items, loaded page by page through FriendListRequest.
 * onCreate wires the swipe gesture and calls reload, which resets paging and builds a new adapter;
 * loadMore then starts one request at a time from nextOffset. Results come back through the
 * listener callbacks, which append items, advance the offset, switch between list and empty text
 * and stop the spinner. Scrolling near the end calls loadMore again until the server answers
 * NO_MORE_DAILIES.
 */
package com.rallavik.android.screens;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.daily.DailyAdapter;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.request.daily.FriendListRequest;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Daily;

import java.util.List;

public class DailyScreen extends ToolbarScreen implements SwipeRefreshLayout.OnRefreshListener, FriendListRequest.FriendListListener {

    private RecyclerView dailiesList;
    private FriendListRequest loadTask;

    /**
     * Refreshed by the scroll listener on each scroll event; only the near-end check reads them.
     */
    private int lastVisiblePosition;
    private int nextOffset;
    private int itemCount;
    /**
     * Set once the server answers NO_MORE_DAILIES; it blocks loadMore until the next reload clears
     * it.
     */
    private boolean endReached;

    private SwipeRefreshLayout refreshLayout;
    private DailyAdapter dailyAdapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_daily);
        setToolbarTitle(R.string.daily);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        reload();
    }

    /**
     * Restarts paging from offset 0 with a fresh adapter. An earlier request still pending is
     * cancelled, and clearing loadTask lets loadMore start at once.
     */
    @Override
    protected void reload() {
        refreshLayout.setRefreshing(false);
        nextOffset = 0;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = null;
        endReached = false;
        setupList();
        loadMore();
    }

    /**
     * A new adapter per call makes a reload start from an empty list, and clearing old scroll
     * listeners leaves just one to call loadMore. Both views start hidden until updateEmptyState
     * reveals one after the first answer.
     */
    private void setupList() {
        dailyAdapter = new DailyAdapter(this);
        dailiesList = (RecyclerView) findViewById(R.id.rv_dailies);
        dailiesList.setAdapter(dailyAdapter);
        dailiesList.setLayoutManager(dailyAdapter.getLayoutManager());
        dailiesList.clearOnScrollListeners();
        dailiesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 25 items and the last visible at 15, 25 <= 15 + 10 holds and loadMore runs;
                // repeat calls while a page loads are dropped there.
                itemCount = dailyAdapter.getLayoutManager().getItemCount();
                lastVisiblePosition = dailyAdapter.getLayoutManager().findLastVisibleItemPosition();
                // Request the next page when the end of the list comes near.
                if (itemCount <= (lastVisiblePosition + 10)) {
                    loadMore();
                }
            }
        });
        emptyView = (TextView) findViewById(R.id.tv_no_message_from_rallavik_yet);
        dailiesList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void loadMore() {
        // Returns early while a request is pending or running, so a burst of scroll events starts
        // at most one request.
        if (!isLoadIdle() || endReached) return;
        refreshLayout.setRefreshing(true);
        loadTask = new FriendListRequest(this, nextOffset);
        loadTask.setListener(this);
        loadTask.execute();
    }

    /**
     * Idle only when no request exists or the last one has FINISHED; PENDING and RUNNING both
     * count as busy.
     */
    private boolean isLoadIdle() {
        return loadTask == null || (loadTask != null && loadTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Override
    public void onDailiesLoaded(List<Daily> dailies) {
        // The offset moves by 10 per page received, so after two pages the next request asks from
        // offset 20.
        nextOffset += 10;
        dailyAdapter.addItems(dailies);
        updateEmptyState();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadError(Exception e) {
        refreshLayout.setRefreshing(false);
        ToastUtils.showException(this, e);
    }

    @Override
    public void onServerError(ErrorCode error) {
        // Other server errors only show a message and leave endReached false, so a later scroll
        // can ask for the same offset again.
        if (error.getCode() == ErrorCode.NO_MORE_DAILIES.getCode()) {
            endReached = true;
            updateEmptyState();
        } else {
            ToastUtils.showError(this, error);
        }
        refreshLayout.setRefreshing(false);
    }

    /**
     * Visibility follows the adapter count, so an empty first page, or reaching the end with no
     * items, shows the empty text instead of the list.
     */
    private void updateEmptyState() {
        if (dailyAdapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            dailiesList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            dailiesList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        reload();
    }
}

/*
 * Keeps one user list that shows either search results or, when the box is empty, the newest users
 * loaded one page at a time. Every edit of the text calls reload, which clears the adapter. With
 * no text it resets the paging state and loads the first page; with text it stores the trimmed
 * query in the adapter and starts a SearchRequest. The adapter's query decides which mode the list
 * is in: the scroll listener pages only while it is null, and both answer callbacks check it, so a
 * late answer for the other mode or for an older query is dropped. Only one page request runs at a
 * time.
 */
package com.rallavik.android.screens;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.rallavik.android.R;
import com.rallavik.android.adapters.user.SearchAdapter;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.api.lists.OffsetListRequest;
import com.rallavik.android.library.api.lists.SearchRequest;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.StringUtils;
import com.rallavik.api.model.User;

import java.util.List;

/**
 * Finds users by name. Each change of the text searches again and lists the matches under a
 * header with the query; with no text the newest users show instead, one page at a time, without
 * the session's own user.
 */
public class SearchScreen extends ToolbarScreen implements OffsetListRequest.OffsetListCallback {
    private EditText searchInput;
    private RecyclerView userList;
    private SearchAdapter adapter;

    /**
     * Offset of the next page of new users. It grows by 10 for each non-empty page and goes back
     * to 0 when the box is emptied.
     */
    private int pageOffset;
    private boolean noMoreUsers;
    private int totalItemCount, lastVisibleItem;
    /**
     * Last page request. isLoaderIdle checks it so a second page cannot start while one is still
     * loading.
     */
    private OffsetListRequest loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_search);
        setToolbarTitle(R.string.search);

        adapter = new SearchAdapter(this);
        userList = findViewById(R.id.rv_users);
        userList.setLayoutManager(adapter.getLayoutManager());
        userList.setAdapter(adapter);

        userList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only the list of new users is paged; a search answers in one go.
                if (adapter.getQuery() != null) {
                    return;
                }

                totalItemCount = adapter.getLayoutManager().getItemCount();
                lastVisibleItem = adapter.getLayoutManager().findLastVisibleItemPosition();
                // Example: with 20 items and item 10 the last one visible, 20 <= 20, so the next
                // page is requested. loadNextPage ignores the call while a page is loading.
                if (totalItemCount <= (lastVisibleItem + 10)) {
                    loadNextPage();
                }
            }
        });

        searchInput = findViewById(R.id.et_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every keystroke, so each character clears the list and starts a new
                // request.
                reload();
            }
        });

        // Nothing has been typed yet, so this loads the first page of new users.
        reload();
    }

    @Override
    protected void reload() {
        // The text is trimmed, so text made only of spaces counts as empty and shows new users.
        String query = searchInput.getText().toString().trim();

        adapter.clear();
        if (StringUtils.isEmpty(query)) {
            // The list of new users leaves out the session's own user; search results keep it.
            adapter.setExcludeSelf(true);
            pageOffset = 0;
            noMoreUsers = false;
            loadNextPage();
        } else {
            adapter.setExcludeSelf(false);
            adapter.setQuery(query);
            search(query);
        }
    }

    private void search(final String query) {
        showProgressBar();

        SearchRequest request = new SearchRequest(this, query);
        request.setCallback(new SearchRequest.SearchCallback() {
            @Override
            public void onListLoaded(List<User> users) {
                hideProgressBar();
                // The text may have changed while this search ran; only the current query's
                // answer is shown.
                if (query.equals(adapter.getQuery())) {
                    adapter.addUsers(users);
                }
            }

            @Override
            public void onException(Exception e) {
                hideProgressBar();
                ToastUtils.showException(SearchScreen.this, e);
            }

            @Override
            public void onApiError(ErrorCode errorCode) {
                hideProgressBar();
                ToastUtils.showError(SearchScreen.this, errorCode);
            }
        });
        request.execute();
    }

    private void loadNextPage() {
        // Does nothing while a page is loading or once an empty page has ended paging. Only the
        // empty-text branch of reload resets that.
        if (isLoaderIdle() && !noMoreUsers) {
            showProgressBar();

            loadTask = new OffsetListRequest(this, pageOffset);
            loadTask.setCallback(this);
            loadTask.execute();
        }
    }

    private boolean isLoaderIdle() {
        return loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    @Override
    public void onListLoaded(List<User> users) {
        // The progress bar is hidden even when the page is dropped below.
        hideProgressBar();
        // A search started while this page was loading; its answer replaces the list.
        if (adapter.getQuery() != null) {
            return;
        }

        // The server answers a page past the end with an empty list, which ends paging.
        if (users.isEmpty()) {
            noMoreUsers = true;
            return;
        }

        adapter.addUsers(users);
        // Each page is taken to hold 10 users, so the offsets go 0, 10, 20.
        pageOffset += 10;
    }

    @Override
    public void onException(Exception e) {
        hideProgressBar();
        ToastUtils.showException(this, e);
    }

    @Override
    public void onApiError(ErrorCode errorCode) {
        hideProgressBar();
        ToastUtils.showError(this, errorCode);
    }
}

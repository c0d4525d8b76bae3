/*
 * Shows the user's chat list, loading it page by page from ChatListRequest and switching between
 * the list and an empty-state label. reload() (run on create and on swipe-to-refresh) rebuilds the
 * adapter and resets paging, and loadNextPage() then starts a request. A scroll listener asks for
 * the next page as the end nears. The fields loadTask, pageOffset and noMoreChats keep one request
 * running at a time and stop paging once the server reports no more chats. A "Chat" result from
 * another screen replaces that chat's row in place.
 */
package com.rallavik.android.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.chat.ChatListAdapter;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.chat.ChatListRequest;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Chat;

import java.util.List;

public class ChatHomeScreen extends ToolbarScreen implements SwipeRefreshLayout.OnRefreshListener, ChatListRequest.Listener {
    // widgets
    private RecyclerView chatList;
    private SwipeRefreshLayout refreshLayout;
    private ChatListAdapter adapter;
    private TextView emptyView;
    // loader
    private int totalItemCount;
    /**
     * Scroll snapshots, written by the scroll listener and read only there.
     */
    private int lastVisibleItem;
    private boolean noMoreChats;
    /**
     * Offset sent with the next ChatListRequest. It grows by 10 per loaded page and resets to 0 on
     * reload.
     */
    private int pageOffset;
    private ChatListRequest loadTask;
    //------------------------------------------------------------------------------
    // List
    //------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_chat_home);

        setToolbarTitle(R.string.chat);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // refreshLayout must be assigned before reload(), because loadNextPage() calls
        // setRefreshing on it.
        refreshLayout.setOnRefreshListener(this);
        reload();
    }

    @Override
    protected void reload() {
        setupViews();

        loadNextPage();
    }

    private void setupViews() {
        // A reload cancels a page still loading and restarts paging at offset 0 with a fresh,
        // empty adapter.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        noMoreChats = false;
        pageOffset = 0;

        adapter = new ChatListAdapter(this);
        chatList = (RecyclerView) findViewById(R.id.rv_chats);
        chatList.setAdapter(adapter);
        chatList.setLayoutManager(adapter.getLayoutManager());

        chatList.clearOnScrollListeners();
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = adapter.getLayoutManager().getItemCount();
                lastVisibleItem = adapter.getLayoutManager().findLastVisibleItemPosition();
                // Prefetch threshold: with 30 items and the last visible position at 20, 30 <= 30
                // triggers a load. With 30 items and position 19, 30 <= 29 fails and nothing
                // loads. loadNextPage() ignores repeat triggers while a page is in flight.
                if (totalItemCount <= (lastVisibleItem + 10)) {
                    loadNextPage();
                }
            }
        });

        emptyView = (TextView) findViewById(R.id.tv_no_messages_yet);
    }

    private void loadNextPage() {
        // Guards against parallel requests. It also guards against further requests after
        // NO_MORE_CHATS, until reload() clears the flag.
        if (isLoaderIdle() && !noMoreChats) {
            refreshLayout.setRefreshing(true);

            loadTask = new ChatListRequest(this, pageOffset);
            loadTask.setListener(this);
            loadTask.execute();
        }
    }

    private boolean isLoaderIdle() {
        // A task counts as busy while PENDING or RUNNING. Only a missing task or a FINISHED one
        // lets a new page start.
        return this.loadTask == null || (this.loadTask != null &&
                this.loadTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onChatsLoaded(List<Chat> chats) {
        refreshLayout.setRefreshing(false);

        adapter.addAll(chats);
        // The offset advances by 10 however many chats arrived, so after two pages the next
        // request asks from offset 20.
        pageOffset += 10;

        if (adapter.getItemCount() > 0) {
            showChatList();
        } else {
            showEmptyState();
        }
    }

    @Override
    public void onException(Exception e) {
        refreshLayout.setRefreshing(false);

        ToastUtils.showException(this, e);
    }

    @Override
    public void onError(ErrorCode error) {
        // NO_MORE_CHATS is the normal end of paging rather than a failure, so no toast is shown.
        // The empty state appears only if nothing was ever loaded.
        if (error.getCode() == ErrorCode.NO_MORE_CHATS.getCode()) {
            noMoreChats = true;   // disable loader request
            if (adapter.getItemCount() == 0) {
                showEmptyState();
            }
        } else {
            ToastUtils.showError(this, error);
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5000) {
                // The extra holds a chat serialized by ChatScreen.returnUpdatedChat via
                // chat.toString(). The adapter swaps in the updated copy.
                String json = data.getStringExtra("Chat");
                Chat updatedChat = new Chat(json);
                adapter.updateItem(updatedChat);
            }
        }
    }

    private void showChatList() {
        chatList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        chatList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows one activity post and reloads it through GetPost, with this screen as the listener. Each
 * answer reaches onPostLoaded, onApiError or onException, and each of them stops the refresh
 * spinner. onPostLoaded stores the post and group, binds them into the views and adds the owner's
 * menu. Clicks are handled in onClick, which ignores everything until a post has loaded.
 */
package com.rallavik.android.screens;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallavik.android.R;
import com.rallavik.android.adapters.user.BuddyAdapter;
import com.rallavik.android.library.ImageLoader;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.post.GetPost;
import com.rallavik.android.menu.ActivityMenu;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.android.util.ShareHelper;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.StringUtils;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.Group;
import com.rallavik.date.DateUtils;

/**
 * Details of one activity. It is opened with the post as JSON under "Post" or with its id as text
 * under "activity_id", and always loads the post again from the server, which records the view.
 */
public class ActivityScreen extends ToolbarScreen implements SwipeRefreshLayout.OnRefreshListener, GetPost.Listener, ToolbarScreen.ToolbarClickListener {
    private SwipeRefreshLayout refreshLayout;
    private ImageView photoView, creatorPhotoView;
    private TextView titleView, placeView, addressView, startView, endView, detailsView, creatorNameView, viewsView;
    private RecyclerView buddyList;

    /**
     * Fixed in onCreate; every reload asks for this id. post and group stay null until the first
     * successful answer.
     */
    private long postId;
    private ActivityPost post;
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_activity);
        setToolbarTitle(R.string.activity_details);

        // After posting the task was cleared, and a notification may have started a new one, so
        // back goes home in both cases.
        if (getIntent().getBooleanExtra("after_posting", false)
                || getIntent().getBooleanExtra("from_notification_screen", false)) {
            setHomeNavigation(true);
        }

        String postString = getIntent().getStringExtra("Post");
        if (!StringUtils.isEmpty(postString)) {
            // Only the id is taken from the "Post" JSON; the shown fields always come from the
            // fresh load.
            postId = new ActivityPost(postString).getId();
        } else {
            // Without a "Post" extra, "activity_id" must hold a decimal id, since Long.parseLong
            // throws on null or non-numeric text.
            postId = Long.parseLong(getIntent().getStringExtra("activity_id"));
        }

        // Views are looked up before reload, because onPostLoaded binds into them.
        initViews();

        // refreshLayout must be set before reload(), which turns its spinner on.
        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        reload();
    }

    private void initViews() {
        photoView = findViewById(R.id.iv_photo);
        titleView = findViewById(R.id.tv_title);
        placeView = findViewById(R.id.tv_place);
        addressView = findViewById(R.id.tv_address);
        startView = findViewById(R.id.tv_start_schedule);
        endView = findViewById(R.id.tv_end_schedule);
        detailsView = findViewById(R.id.tv_details);

        creatorPhotoView = findViewById(R.id.iv_creator);
        creatorNameView = findViewById(R.id.tv_creator_name);
        // The screen itself listens for clicks; onClick tells the views apart by id.
        creatorPhotoView.setOnClickListener(this);
        creatorNameView.setOnClickListener(this);

        viewsView = findViewById(R.id.tv_views);
        viewsView.setOnClickListener(this);

        buddyList = findViewById(R.id.rv_buddies);
        buddyList.setLayoutManager(new LinearLayoutManager(this));
        buddyList.setNestedScrollingEnabled(false);

        findViewById(R.id.btn_chat).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    protected void reload() {
        refreshLayout.setRefreshing(true);

        // A new GetPost is made each time, so a pull to refresh sends a fresh request for the same
        // postId.
        GetPost request = new GetPost(this, postId, this);
        request.execute();
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onPostLoaded(ActivityPost post, Group group) {
        refreshLayout.setRefreshing(false);
        this.post = post;
        this.group = group;

        bindPost();

        // Loading the post recorded a view, so the screen that opened this one reloads it.
        setResult(RESULT_OK);

        // Only the creator of the post gets the toolbar menu button, whose click opens
        // ActivityMenu.
        if (post.getCreatorId() == UserSession.getInstance(this).getId()) {
            setToolbarIconButton(android.R.drawable.ic_menu_more, this);
        }
    }

    /**
     * Reads only from the post field, so it must run after onPostLoaded has stored the post.
     */
    private void bindPost() {
        Glide.with(this)
                .load(post.getFileUrl())
                .into(photoView);

        titleView.setText(post.getTitle());
        placeView.setText(post.getPlace());
        addressView.setText(post.getAddress());
        startView.setText(DateUtils.formatDateTime(post.getStartSchedule()));
        endView.setText(DateUtils.formatEndsOn(post));
        detailsView.setText(post.getDetails());

        // The creator's picture is loaded round at 40 dp through ImageLoader.
        ImageLoader.loadPicture(this, post.getCreator(), creatorPhotoView, 40);
        creatorNameView.setText(post.getCreator().getFullName());

        // Same wording as the feed rows: one view is singular, other counts use format_views.
        if (post.getViews() == 1) {
            viewsView.setText(R.string.one_view);
        } else {
            // Any count other than 1 uses format_views, so 0 and 3 both go through the format
            // string.
            viewsView.setText(String.format(getString(R.string.format_views), post.getViews()));
        }

        // A new adapter on each load replaces the previous list of interested users.
        buddyList.setAdapter(new BuddyAdapter(post.getInterestedUsers()));
    }

    @Override
    public void onApiError(ErrorCode errorCode) {
        // On failure the post already shown stays in place; only the spinner stops and a toast
        // explains.
        refreshLayout.setRefreshing(false);
        ToastUtils.showError(this, errorCode);
    }

    @Override
    public void onException(Exception exception) {
        refreshLayout.setRefreshing(false);
        ToastUtils.showException(this, exception);
    }

    @Override
    public void onToolbarButtonClick() {
        // The menu is built on each click from the post and group of the most recent load.
        ActivityMenu menu = new ActivityMenu(this, group, post);
        menu.show();
    }

    @Override
    public void onClick(View view) {
        // super.onClick runs for every click, even before the post has loaded.
        super.onClick(view);
        // The post's views are bound only once it has loaded; before that there is nothing to
        // open.
        if (post == null) {
            return;
        }

        if (view.getId() == R.id.iv_creator || view.getId() == R.id.tv_creator_name) {
            Navigator.openProfile(this, post.getCreator());
        }

        if (view.getId() == R.id.tv_views) {
            Navigator.openActivityViews(this, post.getId());
        }

        if (view.getId() == R.id.btn_chat) {
            Navigator.openPostChat(this, post.getId());
        }

        // The four ids are distinct, so at most one of these branches acts on a click.
        if (view.getId() == R.id.btn_share) {
            // Links name an activity "hike", as the deep links LaunchScreen reads do.
            ShareHelper.shareActivity(this, post.getId(), "hike");
        }
    }
}

/*
 * Holds a feed of activity posts for a RecyclerView, keeps one entry per post id, and reorders the
 * list by the chosen sort mode whenever posts arrive. Each row is a PostHolder that reports join
 * and cancel taps back here through PostActionListener. The adapter then runs the matching request
 * with itself as the result listener. A result that matches a listed post adds or removes the
 * stored user id in that post's buddy list and redraws the rows. Every failure also redraws them.
 * setSortMode should run before posts are added, since sorting happens only when posts are added.
 */
package com.rallavik.android.feed;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ActivityJoin;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.android.R;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.request.activityjoin.ProfileFetchRequest;
import com.rallavik.android.library.request.activityjoin.ProfileUpdateRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements PostHolder.PostActionListener, ProfileFetchRequest.ProfileFetchListener,
        ProfileUpdateRequest.ProfileUpdateListener {

    protected Activity activity;
    /**
     * Entries may be null, and every scan here skips nulls, so a subclass can keep placeholder
     * rows in the same list.
     */
    protected List<ActivityPost> posts;
    private LinearLayoutManager layoutManager;
    /**
     * While unset it stays 0, so posts are ordered by views, highest first.
     */
    private int sortMode;
    /**
     * Read once here. The join and cancel handlers compare against the session's id at call time
     * but add or remove this stored id.
     */
    private long userId;

    public PostAdapter(Activity activity) {
        this.activity = activity;

        posts = new ArrayList<>();

        layoutManager = new LinearLayoutManager(activity);

        userId = UserSession.getInstance(activity).getId();
    }

    /**
     * Only stores the mode; the list is reordered on the next addPosts or on an addPost call with
     * sort set to true.
     */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Adds each post without sorting and sorts once at the end, so a batch costs one sort and one
     * refresh.
     */
    public void addPosts(List<ActivityPost> newPosts) {

        for (ActivityPost post : newPosts) {
            addPost(post, false);
        }

        applySort();
    }

    /**
     * A post whose id is already listed is dropped and the listed object is kept unchanged; pass
     * sort as false when more posts will follow.
     */
    public void addPost(ActivityPost post, boolean sort) {
        if (!containsPost(post)) {
            posts.add(post);
        }

        if (sort) {
            applySort();
        }
    }

    /**
     * Linear scan matching on getId, so adding n posts to m listed ones costs about n times m
     * checks.
     */
    private boolean containsPost(ActivityPost post) {
        for (ActivityPost p : posts) {

            if (p == null) {
                continue;
            }

            if (p.getId() == post.getId()) {
                return true;
            }
        }

        return false;
    }

    private void applySort() {
        Comparator<ActivityPost> comparator = null;

        // 0: by views, 1: earliest first, 2: latest first
        switch (sortMode) {
            case 0:
                comparator = sortByViewsDesc();
                break;
            case 1:
                comparator = sortByDateAsc();
                break;
            case 2:
                comparator = sortByDateDesc();
                break;

        }

        // Any mode other than 0, 1 or 2 leaves comparator null, so the list keeps insertion order
        // and no change notification is sent.
        if (comparator != null) {
            Collections.sort(posts, comparator);
            notifyDataSetChanged();
        }
    }

    public Comparator<ActivityPost> sortByViewsDesc() {
        return new Comparator<ActivityPost>() {
            @Override
            public int compare(ActivityPost e1, ActivityPost e2) {
                // The arguments are swapped to sort descending: posts with 12 and 5 views come out
                // with 12 first.
                return Long.valueOf(e2.getViews())
                        .compareTo(e1.getViews());
            }
        };
    }

    public Comparator<ActivityPost> sortByDateAsc() {
        return new Comparator<ActivityPost>() {
            @Override
            public int compare(ActivityPost e1, ActivityPost e2) {

                if (e1 == null || e2 == null) {
                    return 1;
                }

                return Long.valueOf(e1.getStartSchedule())
                        .compareTo(e2.getStartSchedule());
            }
        };
    }

    public Comparator<ActivityPost> sortByDateDesc() {
        return new Comparator<ActivityPost>() {
            @Override
            public int compare(ActivityPost e1, ActivityPost e2) {
                // Swapped like the views comparator, so the latest start time comes first.
                return Long.valueOf(e2.getStartSchedule())
                        .compareTo(e1.getStartSchedule());
            }
        };
    }

    /**
     * A join goes through ProfileUpdateRequest and lands in onJoined. A cancel goes
     * through ProfileFetchRequest and lands in onJoinCancelled.
     */
    @Override
    public void onJoinRequested(ActivityJoin join) {
        new ProfileUpdateRequest(activity, join, this).execute();
    }

    @Override
    public void onCancelRequested(ActivityJoin join) {
        new ProfileFetchRequest(activity, join, this).execute();
    }

    /**
     * Results for any user other than the one now in the session are ignored. In that case, and
     * when no post has the join's post id, nothing is redrawn.
     */
    @Override
    public void onJoined(ActivityJoin join) {

        if (join.getJoinerId() != UserSession.getInstance(activity).getId()) {
            return;
        }

        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i) == null) {
                continue;
            }

            if (posts.get(i).getId() == join.getPostId()) {

                // The model is changed rather than the row, so the rebind shows the cancel button
                // through PostHolder.updateJoinState.
                posts.get(i).addBuddyId(userId);

                notifyDataSetChanged();

                return;
            }
        }
    }

    @Override
    public void onException(Exception ex) {
        ToastUtils.showMessage(activity, ex.getMessage());
        // The tapped row is still showing its loading indicator; rebinding lets updateJoinState
        // restore the join or cancel button.
        notifyDataSetChanged();
    }

    @Override
    public void onServerError(ErrorCode errorCode) {
        ToastUtils.showError(activity, errorCode);
        notifyDataSetChanged();
    }

    @Override
    public void onCancelJoinException(Exception ex) {
        ToastUtils.showMessage(activity, ex.getMessage());
        notifyDataSetChanged();
    }

    @Override
    public void onCancelJoinError(ErrorCode errorCode) {
        ToastUtils.showError(activity, errorCode);
        notifyDataSetChanged();
    }

    @Override
    public void onJoinCancelled(ActivityJoin join) {

        if (join.getJoinerId() != UserSession.getInstance(activity).getId()) {
            return;
        }

        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i) == null) {
                continue;
            }

            if (posts.get(i).getId() == join.getPostId()) {

                // Removing the id makes containsBuddyId false, so on rebind the row shows the join
                // button again, or hides the join area if the activity has started.
                posts.get(i).removeBuddyId(userId);

                notifyDataSetChanged();

                return;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holder_post, parent, false);
        
        // Every view type gets the same post layout and this adapter as its action listener;
        // subclasses override this for other types.
        return new PostHolder(activity, view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Position indexes straight into posts, and getItemCount counts null entries too.
        if (holder instanceof PostHolder) {
            ((PostHolder) holder).bind(posts.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Returns the single instance made in the constructor.
     */
    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

}

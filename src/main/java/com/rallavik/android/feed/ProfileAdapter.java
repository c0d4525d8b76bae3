/*
 * Extends the post feed with a profile header row, kept as a null entry in the shared post list.
 * getItemViewType maps that entry to a ProfileHolder, while every other position stays a post row.
 * The rating summary loaded by the header is cached here through ProfileRatingListener. Later
 * rebinds pass it back instead of fetching again, and updateRating writes a new average into it.
 */
package com.rallavik.android.feed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavik.api.model.RatingSummary;
import com.rallavik.api.model.User;
import com.rallavik.android.R;

public class ProfileAdapter extends PostAdapter implements ProfileHolder.ProfileRatingListener {

    private static final int TYPE_PROFILE = 1;
    private static final int TYPE_POST = 0;

    private User profile;
    private RatingSummary userRating;

    public ProfileAdapter(Activity activity, User profile) {
        super(activity);

        this.profile = profile;

        // null entry stands for the profile header
        posts.add(null);
    }

    public void setProfile(User profile) {
        this.profile = profile;
    }

    /**
     * Needs a summary from onRatingLoaded first, because userRating is null until one arrives.
     */
    public float getRating() {
        return userRating.getAverageRating();
    }

    /**
     * Has the same requirement as getRating. The rebind shows the new average through
     * ProfileHolder.showRating.
     */
    public void updateRating(float score) {
        userRating.setAverageRating(score);

        notifyDataSetChanged();
    }

    @Override
    public void onRatingLoaded(RatingSummary rating) {
        // Only stored here; the header has already drawn it, and the next bind reuses it.
        userRating = rating;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_PROFILE) {
            View view = layoutInflater.inflate(R.layout.holder_profile, parent, false);
            return new ProfileHolder(activity, view);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ProfileHolder) {
            ((ProfileHolder) holder).bind(profile, userRating, this);

        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-null entry is a post, so every null in the list becomes a header row.
        if (posts.get(position) != null) {
            return TYPE_POST;
        }

        return TYPE_PROFILE;
    }

}

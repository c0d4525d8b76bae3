/*
 * Lists users as BuddyHolder rows, one row per list entry with a single view type;
 * onCreateViewHolder() and onBindViewHolder() hand off to typed public helpers.
 */
package com.rallavik.android.adapters.user;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavik.android.R;
import com.rallavik.api.model.User;

import java.util.ArrayList;
import java.util.List;

public class BuddyAdapter extends RecyclerView.Adapter {

    private List<User> buddies;

    /**
     * A null list becomes an empty one. Otherwise the caller's list is kept by reference, so later
     * edits to it appear only after the adapter is notified.
     */
    public BuddyAdapter(List<User> buddies) {
        this.buddies = buddies;

        if (this.buddies == null)
            this.buddies = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BuddyHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_buddy, parent, false);
        return new BuddyHolder(parent.getContext(), view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BuddyHolder) holder, position);
    }

    public void bindHolder(BuddyHolder holder, int position) {
        holder.bind(buddies.get(position));
    }

    @Override
    public int getItemCount() {
        return buddies.size();
    }

}

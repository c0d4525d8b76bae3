/*
 * Backs a user search list where null entries are header rows showing the query text and every
 * other entry is a user row. setQuery() appends a header entry when no query is held. addUsers()
 * appends users not already present, optionally leaving out the signed-in user, and then re-sorts
 * and redraws. getItemViewType() maps null to 0 and a user to 1, onBindViewHolder() dispatches on
 * the class of the created holder, and clear() resets both the list and the query.
 */
package com.rallavik.android.adapters.user;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavik.android.R;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.api.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<User> users;
    private LinearLayoutManager layoutManager;
    private UserSession session;

    private String query;
    private boolean excludeSelf;

    public SearchAdapter(Activity activity) {
        this.activity = activity;
        this.users = new ArrayList<>();
        this.session = UserSession.getInstance(activity);

        this.layoutManager = new LinearLayoutManager(activity);
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public String getQuery() {
        return query;
    }

    /**
     * A non-null query is stored only while none is held, so a second query without clear() keeps
     * the first text and appends no new header entry.
     */
    public void setQuery(String query) {
        if (query == null)
            this.query = null;

        // the header row (null entry) is added only once per query
        if (this.query == null) {
            this.query = query;
            this.users.add(null);
        }

    }

    public void setExcludeSelf(boolean excludeSelf) {
        this.excludeSelf = excludeSelf;
    }

    public void addUsers(List<User> users) {
        for(User user : users)
            addUser(user);

        sortUsers();
    }

    private void addUser(User user) {
        if (!containsUser(user))
            this.users.add(user);
    }

    private boolean containsUser(User user) {
        // With excludeSelf on, the signed-in user counts as already present and so is never added.
        if (excludeSelf && session.getId() == user.getId())
            return true;

        for(User u : this.users)
            if (u != null && u.getId() == user.getId())
                return true;

        return false;
    }

    private void sortUsers() {
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                if (lhs == null || rhs == null)
                    return 1;

                // Sorts in ascending order, so timestamps 200 and 100 come out as 100, 200 and the
                // oldest user is first.
                return Long.valueOf(lhs.getTimestamp()).compareTo(rhs.getTimestamp());
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 1) {
            View view = inflater.inflate(R.layout.holder_user, parent, false);
            return new UserHolder(view);
        } else {
            View view = inflater.inflate(R.layout.holder_search_header, parent, false);
            return new SearchHeaderHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserHolder)
            ((UserHolder) holder).bind(activity, users.get(position));
        else
            ((SearchHeaderHolder) holder).setMessage(query);
    }

    @Override
    public int getItemViewType(int position) {
        if (users.get(position) != null)
            return 1;
        else
            return 0;
    }

    /**
     * A new empty list replaces the old one, and sortUsers() then has nothing to reorder, so its
     * notifyDataSetChanged() simply removes all rows.
     */
    public void clear() {
        this.users = new ArrayList<>();
        this.query = null;
        sortUsers();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

}

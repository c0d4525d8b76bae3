/*
 * Drives a RecyclerView of ratings for one user: position 0 is a summary header and every later
 * position is a single review. The list starts with one null entry that stands for the header.
 * getItemViewType() maps that null to 0 and any review to 1, and onCreateViewHolder() and
 * onBindViewHolder() use the type to pick RatingHeaderHolder or ReviewHolder. Header data comes
 * from bind(), while reviews build up through addReviews().
 */
package com.rallavik.android.adapters.rating;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavik.android.R;
import com.rallavik.android.menu.RatingMenu;
import com.rallavik.api.model.Rating;
import com.rallavik.api.model.RatingBreakdown;
import com.rallavik.api.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<Rating> reviews;
    private LinearLayoutManager layoutManager;

    /**
     * Header data, read only when position 0 is bound.
     */
    private User user;
    private Rating review;
    private RatingBreakdown summary;

    private RatingMenu.RatingMenuListener menuListener;

    public ReviewAdapter(Activity activity) {
        this.activity = activity;
        this.reviews = new ArrayList<>();
        // the null entry is the header row
        this.reviews.add(null);

        this.layoutManager = new LinearLayoutManager(activity);
    }

    public void setListener(RatingMenu.RatingMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public RatingBreakdown getSummary() {
        return summary;
    }

    /**
     * Redraws every row, not just the header, so the header picks up the new values on its next
     * bind.
     */
    public void bind(User user, Rating review, RatingBreakdown summary) {
        this.user = user;
        this.review = review;
        this.summary = summary;
        notifyDataSetChanged();
    }

    /**
     * Skips any review whose id is already listed, so loading the same page twice adds no
     * duplicate rows. Each check scans the whole list, and afterwards the list is re-sorted and
     * redrawn once.
     */
    public void addReviews(List<Rating> reviews) {
        for(Rating rating : reviews)
            addReview(rating);

        sortReviews();
    }

    private void addReview(Rating review) {
        if (!containsReview(review))
            this.reviews.add(review);
    }

    private boolean containsReview(Rating review) {
        for (Rating r : this.reviews)
            if (r != null && r.getId() == review.getId())
                return true;

        return false;
    }

    private void sortReviews() {
        // newest first
        Comparator<Rating> timestampComparator = new Comparator<Rating>() {
            @Override
            public int compare(Rating lhs, Rating rhs) {
                if (lhs == null || rhs == null)
                    return 1;

                // The arguments are swapped to sort in descending order, so timestamps 100 and 200
                // come out as 200, 100 and the newest review is first.
                return Long.valueOf(rhs.getTimestamp()).compareTo(lhs.getTimestamp());
            }
        };

        Collections.sort(reviews, timestampComparator);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0) {
            View view = inflater.inflate(R.layout.holder_rating_header, parent, false);
            return new RatingHeaderHolder(activity, view);
        } else {
            View view = inflater.inflate(R.layout.holder_rating, parent, false);
            return new ReviewHolder(activity, view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (reviews.get(position) != null)
            return 1;
        else
            return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            RatingHeaderHolder header = (RatingHeaderHolder)holder;
            header.bind(user, review, summary);
            // The listener is set after bind(), but it is only read when the menu is clicked.
            header.setListener(menuListener);
        } else {
            ReviewHolder h = (ReviewHolder) holder;
            h.bind(reviews.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

}

/*
 * Shows one review row: the rater's photo and full name, the star score, a relative time and the
 * comment text. bind() stores the review and runs one step per view, and each step looks up its
 * view in the root view. The photo and the name are wired to this holder, so a tap on either opens
 * the rater's profile through onClick().
 */
package com.rallavik.android.adapters.rating;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.library.ImageLoader;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.api.model.Rating;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class ReviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Activity activity;
    private View root;
    /**
     * Kept so that onClick() reaches the rater of the review bound most recently.
     */
    private Rating review;
    private ImageView photo;
    private TextView name;

    public ReviewHolder(Activity activity, View view) {
        super(view);
        this.activity = activity;
        this.root = view;
    }

    public void bind(Rating review) {
        this.review = review;

        bindPhoto();
        bindName();
        bindRating();
        bindSchedule();
        bindComments();
    }

    private void bindPhoto() {
        photo = (ImageView) root.findViewById(R.id.iv_photo);
        // Needs getRater() to return a user, because bindName() dereferences it as well.
        ImageLoader.loadPicture(activity, review.getRater(), photo, 40);
        photo.setOnClickListener(this);
    }

    private void bindName() {
        name = (TextView) root.findViewById(R.id.tv_name);
        name.setText(review.getRater().getFullName());
        name.setOnClickListener(this);
    }

    private void bindRating() {
        ScaleRatingBar rbRating = (ScaleRatingBar) root.findViewById(R.id.rating_bar);
        rbRating.setRating(review.getRating());
    }

    private void bindSchedule() {
        TextView tvSchedule = (TextView) root.findViewById(R.id.tv_schedule);
        // Shows a relative time such as "3 hours ago"; Date(long) reads the timestamp as
        // milliseconds since the epoch.
        tvSchedule.setText(new PrettyTime().format(new Date(review.getTimestamp())));
    }

    private void bindComments() {
        TextView tvComments = (TextView) root.findViewById(R.id.tv_comments);
        tvComments.setText(review.getComments());
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by id. Both fields are assigned on every bind, so the checks
        // fail only before the first bind.
        if (photo != null && v.getId() == photo.getId())
            Navigator.openProfile(activity, review.getRater());

        if (name != null && v.getId() == name.getId())
            Navigator.openProfile(activity, review.getRater());
    }

}

/*
 * Fills the header at the top of a rating list. It shows the average score, a per-star breakdown
 * with bars and counts, a button to rate the shown user, the signed-in user's own review card and
 * a menu icon. bind() stores its three inputs and runs the bindX steps in order, and each step
 * looks up its views in the root view. The steps that wire clicks keep the clicked views in
 * fields, and onClick() matches the clicked view's id against them to open the rate screen, a
 * profile or a RatingMenu.
 */
package com.rallavik.android.adapters.rating;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.rallavik.android.R;
import com.rallavik.android.library.ImageLoader;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.android.menu.RatingMenu;
import com.rallavik.api.model.Rating;
import com.rallavik.api.model.RatingBreakdown;
import com.rallavik.api.model.User;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class RatingHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Used for string lookups, image loading, navigation, the menu and getting the UserSession
     * singleton.
     */
    private Activity activity;
    private UserSession session;
    private View root;

    /**
     * These stay null until the bind step that assigns them runs, which is why onClick()
     * null-checks each one; the leave-review button, for example, is never assigned while the list
     * shows the signed-in user.
     */
    private ImageView yourReviewPhoto;
    private TextView yourReviewName;
    private Button leaveReviewButton;
    private ImageView menuButton;

    private User user;
    private Rating review;
    private RatingBreakdown summary;

    private RatingMenu.RatingMenuListener menuListener;

    public RatingHeaderHolder(Activity activity, View view) {
        super(view);
        this.activity = activity;
        this.root = view;

        this.session = UserSession.getInstance(activity);
    }

    /**
     * Runs again each time the adapter rebinds position 0. When user or summary is null it returns
     * before touching any view, so the header keeps whatever an earlier bind showed.
     */
    public void bind(User user, Rating review, RatingBreakdown summary) {
        this.user = user;
        this.review = review;
        this.summary = summary;

        if (user == null || summary == null)
            return;

        bindRating();
        bindRatingMessage();
        bindProgressBars();
        bindCounts();
        bindLeaveReview();
        bindYourReview();
        bindMenu();
    }

    public void setListener(RatingMenu.RatingMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    private void bindRating() {
        float rating = summary.getAverage();

        TextView tvRating = (TextView) root.findViewById(R.id.tv_rating);
        // Formats with one decimal in the default locale, so 4.26 shows as 4.3, or as 4,3 where
        // the comma is the decimal mark; the star bar gets the unrounded value.
        tvRating.setText(String.format("%.1f", rating));

        ScaleRatingBar rbRating = (ScaleRatingBar) root.findViewById(R.id.rating_bar);
        rbRating.setRating(rating);
    }

    private void bindRatingMessage() {
        TextView tvMessage = (TextView) root.findViewById(R.id.tv_rating_message);

        if (summary.getTotal() > 0) {
            int total = summary.getTotal();

            // Exactly one rating uses its own string; any other positive count fills the
            // template's placeholder, so 12 becomes "12".
            if (total == 1)
                tvMessage.setText(R.string.from_one_person);
            else
                tvMessage.setText(String.format(activity.getString(R.string.format_from_people), String.valueOf(total)));
        } else {
            // Only the zero-ratings branch forces the message visible; the other branches leave
            // visibility as it already was.
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(R.string.no_ratings_yet);
        }
    }

    /**
     * Each bar's maximum is the total count and its progress is that star's count, so 4 five-star
     * ratings out of 10 fill the five-star bar to 40%.
     */
    private void bindProgressBars() {
        RoundCornerProgressBar pb5 = (RoundCornerProgressBar) root.findViewById(R.id.pb_five);
        pb5.setMax(summary.getTotal());
        pb5.setProgress(summary.getFiveStars());

        RoundCornerProgressBar pb4 = (RoundCornerProgressBar) root.findViewById(R.id.pb_four);
        pb4.setMax(summary.getTotal());
        pb4.setProgress(summary.getFourStars());

        RoundCornerProgressBar pb3 = (RoundCornerProgressBar) root.findViewById(R.id.pb_three);
        pb3.setMax(summary.getTotal());
        pb3.setProgress(summary.getThreeStars());

        RoundCornerProgressBar pb2 = (RoundCornerProgressBar) root.findViewById(R.id.pb_two);
        pb2.setMax(summary.getTotal());
        pb2.setProgress(summary.getTwoStars());

        RoundCornerProgressBar pb1 = (RoundCornerProgressBar) root.findViewById(R.id.pb_one);
        pb1.setMax(summary.getTotal());
        pb1.setProgress(summary.getOneStar());
    }

    private void bindCounts() {
        TextView tv5 = (TextView) root.findViewById(R.id.tv_five);
        // Concatenating with "" turns the count into text; passing the int alone would make
        // setText treat it as a string resource id.
        tv5.setText("" + summary.getFiveStars());

        TextView tv4 = (TextView) root.findViewById(R.id.tv_four);
        tv4.setText("" + summary.getFourStars());

        TextView tv3 = (TextView) root.findViewById(R.id.tv_three);
        tv3.setText("" + summary.getThreeStars());

        TextView tv2 = (TextView) root.findViewById(R.id.tv_two);
        tv2.setText("" + summary.getTwoStars());

        TextView tv1 = (TextView) root.findViewById(R.id.tv_one);
        tv1.setText("" + summary.getOneStar());
    }

    private void bindLeaveReview() {
        RelativeLayout rlLeaveReview = (RelativeLayout) root.findViewById(R.id.rl_leave_a_review);

        // users cannot review themselves or review someone twice
        if (user.getId() == session.getId() || review != null) {
            rlLeaveReview.setVisibility(View.GONE);
        } else {
            rlLeaveReview.setVisibility(View.VISIBLE);

            // The button is looked up and wired only in the visible branch, so leaveReviewButton
            // stays null for a holder that has never shown it.
            leaveReviewButton = (Button) rlLeaveReview.findViewById(R.id.btn_leave_a_review);
            leaveReviewButton.setOnClickListener(this);
        }
    }

    private void bindYourReview() {
        LinearLayout llYourReview = (LinearLayout) root.findViewById(R.id.ll_your_review);

        if (review != null) {
            llYourReview.setVisibility(View.VISIBLE);
            bindYourReviewCard(llYourReview);
        } else {
            llYourReview.setVisibility(View.GONE);
        }
    }

    private void bindYourReviewCard(LinearLayout reviewCard) {
        yourReviewPhoto = (ImageView) reviewCard.findViewById(R.id.iv_your_review_photo);
        // The card takes its photo and name from the session, not from the review, so it always
        // shows the signed-in user.
        ImageLoader.loadPicture(activity, session.toUserInfo(), yourReviewPhoto, 40);

        yourReviewName = (TextView) reviewCard.findViewById(R.id.tv_your_review_name);
        yourReviewName.setText(session.getFullName());

        ScaleRatingBar reviewRating = (ScaleRatingBar) root.findViewById(R.id.rb_your_review_rating);
        reviewRating.setRating(review.getRating());

        TextView reviewSchedule = (TextView) root.findViewById(R.id.tv_your_review_schedule);
        // PrettyTime renders the time relative to now, such as "2 days ago"; Date(long) reads the
        // timestamp as milliseconds since the epoch.
        reviewSchedule.setText(new PrettyTime().format(new Date(review.getTimestamp())));

        TextView reviewDescription = (TextView) reviewCard.findViewById(R.id.tv_your_review_comments);
        reviewDescription.setText(review.getComments());

        yourReviewPhoto.setOnClickListener(this);
        yourReviewName.setOnClickListener(this);
    }

    private void bindMenu() {
        menuButton = (ImageView) root.findViewById(R.id.iv_menu);
        menuButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (leaveReviewButton != null && v.getId() == leaveReviewButton.getId())
            Navigator.openRateUser(activity, user);

        // The photo and the name both open the signed-in user's profile, matching the session data
        // that the card displays.
        if (yourReviewPhoto != null && v.getId() == yourReviewPhoto.getId())
            Navigator.openProfile(activity, session.toUserInfo());

        if (yourReviewName != null && v.getId() == yourReviewName.getId())
            Navigator.openProfile(activity, session.toUserInfo());

        // Each click builds a fresh RatingMenu from the current user and review and gives it the
        // listener last passed to setListener().
        if (menuButton != null && v.getId() == menuButton.getId()) {
            RatingMenu menu = new RatingMenu(activity, user, review);
            menu.setListener(menuListener);
            menu.show();
        }
    }

}

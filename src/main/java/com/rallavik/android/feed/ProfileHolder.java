/*
 * Fills the profile header and wires its action areas to navigation, chat and sharing. The rating
 * summary is either passed in by the adapter or fetched with GetUserRatingSummary, whose onSummary
 * callback feeds showRating. showRating then reports the summary back through
 * ProfileRatingListener so the adapter can cache it. bind must set the listener before any rating
 * is shown. The action layouts are only assigned during bind, and onClick checks each one for
 * null.
 */
package com.rallavik.android.feed;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavik.api.ErrorCode;
import com.rallavik.date.DateUtils;
import com.rallavik.api.model.Rating;
import com.rallavik.api.model.RatingSummary;
import com.rallavik.api.model.User;
import com.rallavik.android.R;
import com.rallavik.android.library.ImageLoader;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.rating.GetUserRatingSummary;
import com.rallavik.android.library.internet.InternetUtils;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.android.util.ShareHelper;
import com.willy.ratingbar.ScaleRatingBar;

public class ProfileHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GetUserRatingSummary.Listener {

    private Activity activity;
    private User profile;
    private Button ratingButton;
    private View itemView;
    private ScaleRatingBar ratingBar;
    private CardView postsCard;

    private LinearLayout shareLayout;
    private LinearLayout ratingsLayout;
    private LinearLayout historyLayout;
    private LinearLayout chatLayout;

    private ProfileRatingListener listener;

    public ProfileHolder(Activity activity, View itemView) {
        super(itemView);

        this.itemView = itemView;
        this.activity = activity;

        ratingButton = (Button) itemView.findViewById(R.id.btn_rating);
        ratingButton.setOnClickListener(this);

        ratingBar = (ScaleRatingBar) itemView.findViewById(R.id.rating_bar);
        // Kept hidden until a rating summary is shown.
        ratingBar.setVisibility(View.GONE);

        postsCard = (CardView) itemView.findViewById(R.id.cv_posts);
    }

    public void bind(User user, RatingSummary rating, ProfileRatingListener listener) {
        this.profile = user;
        // Assigned before the rating branch, because showRating calls the listener at once when a
        // cached summary is passed.
        this.listener = listener;

        // A null summary means the adapter has none cached yet, so each such bind starts a new
        // request.
        if (rating == null) {
            GetUserRatingSummary request = new GetUserRatingSummary(activity, user);
            request.setListener(this);
            request.execute();

        } else {
            showRating(rating);
        }

        showAvatar();

        showName();

        showMemberSince();

        showChatButton();

        bindRatings();

        bindShare();

        bindHistory();

        showPosts();
    }

    private void showAvatar() {
        ImageView profileView = (ImageView) itemView.findViewById(R.id.iv_profile);
        ImageLoader.loadPicture(activity, profile, profileView, 70);
    }

    private void showName() {
        TextView nameView = (TextView) itemView.findViewById(R.id.tv_name);
        nameView.setText(profile.getFullName());
    }

    private void showMemberSince() {

        // A timestamp of 0 or less leaves the view's text as the layout or an earlier bind set it.
        if (profile.getTimestamp() > 0) {
            TextView timestampView = (TextView) itemView.findViewById(R.id.tv_member_since);
            timestampView.setText(String.format(activity.getString(R.string.member_since),
                    DateUtils.formatMonthAbbrev(profile.getTimestamp())
                            + " "
                            + DateUtils.formatYear(profile.getTimestamp())));
        }
    }

    private void showChatButton() {
        chatLayout = (LinearLayout) itemView.findViewById(R.id.ll_chat);

        LinearLayout buttonsLayout = (LinearLayout) itemView.findViewById(R.id.ll_buttons);

        // chat is only offered on other users' profiles
        if (profile.getId() != UserSession.getInstance(activity)
                .getId()) {

            // The row's weight sum follows the chat button: 4 when it is shown, 3 when it is not.
            buttonsLayout.setWeightSum(4);

            chatLayout.setVisibility(View.VISIBLE);
            chatLayout.setOnClickListener(this);
        } else {

            buttonsLayout.setWeightSum(3);

            chatLayout.setVisibility(View.GONE);
        }

    }

    private void bindRatings() {
        ratingsLayout = (LinearLayout) itemView.findViewById(R.id.ll_ratings);
        ratingsLayout.setOnClickListener(this);
    }

    private void bindShare() {
        shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_share);
        shareLayout.setOnClickListener(this);
    }

    private void bindHistory() {
        historyLayout = (LinearLayout) itemView.findViewById(R.id.ll_history);
        historyLayout.setOnClickListener(this);
    }

    private void showPosts() {

        // An upcoming activity count of -1 hides the card. 1 uses the singular string, and 3 gives
        // the plural format with 3. Zero or less replaces the formatted text with the no-activities
        // message.
        if (profile == null || profile.getUpcomingActivityCount() != -1) {
            postsCard.setVisibility(View.VISIBLE);

            TextView postsView = (TextView) itemView.findViewById(R.id.tv_posts);

            String text = activity.getString(R.string.format_upcoming_activities);

            if (profile.getUpcomingActivityCount() == 1) {
                text = activity.getString(R.string.format_upcoming_activity);
            }

            postsView.setText(String.format(text, profile.getUpcomingActivityCount()));

            if (profile.getUpcomingActivityCount() <= 0) {
                postsView.setText(activity.getString(R.string.no_upcoming_activities_yet));
            }

        } else {
            postsCard.setVisibility(View.GONE);
        }
    }

    private void showRating(RatingSummary rating) {

        listener.onRatingLoaded(rating);

        ratingBar.setVisibility(View.VISIBLE);

        // The bar becomes visible even with no average. The stars and the numeric label are set
        // only when the average is above 0; otherwise the label stays as laid out.
        if (rating != null && rating.getAverageRating() > 0) {
            ratingBar.setRating(rating.getAverageRating());

            TextView ratingView = (TextView) itemView.findViewById(R.id.tv_rating);
            ratingView.setVisibility(View.VISIBLE);
            // Uses one decimal in the default locale, so 3.46 shows as 3.5.
            ratingView.setText(String.format("%.1f", rating.getAverageRating()));
        }

    }

    @Override
    public void onClick(View v) {
        // Only this button checks connectivity; the ratings layout below opens the same screen
        // without that check.
        if (v.getId() == R.id.btn_rating && InternetUtils.checkConnection(activity)) {
            Navigator.openRatings(activity, profile);

        }

        // The layout fields are assigned in bind, so a click before the first bind finds them
        // null.
        if (chatLayout != null) {

            if (chatLayout.getId() == v.getId()) {

                Navigator.openChatWithUser(activity, profile);
            }
        }

        if (ratingsLayout != null) {
            if (ratingsLayout.getId() == v.getId()) {
                Navigator.openRatings(activity, profile);
            }
        }

        if (shareLayout != null) {
            if (shareLayout.getId() == v.getId()) {
                // Shares by profile id with the type label "user".
                ShareHelper.shareActivity(activity, profile.getId(), "user");
            }
        }

        if (historyLayout != null) {
            if (historyLayout.getId() == v.getId()) {
                Navigator.openPreviousActivities(activity, profile);
            }
        }
    }

    @Override
    public void onSummary(RatingSummary ratingSummary, Rating rating) {
        // Only the summary is used; the second argument is ignored.
        showRating(ratingSummary);
    }

    @Override
    public void onRatingsException(Exception e) {
        // On failure only a toast appears. The rating bar stays hidden and nothing reaches the
        // adapter, so the next bind requests the summary again.
        ToastUtils.showException(activity, e);
    }

    @Override
    public void onApiError(ErrorCode errorCode) {
        ToastUtils.showError(activity, errorCode);
    }

    /**
     * ProfileAdapter implements this to cache the summary for later binds.
     */
    public interface ProfileRatingListener {
        void onRatingLoaded(RatingSummary rating);
    }
}

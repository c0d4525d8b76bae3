/*
 * Builds a rating from the star bar and the comment box and saves it with CreateRating when the
 * toolbar's save button is pressed. onCreate parses the rated user, and the earlier rating if one
 * is given, into fields. onToolbarButtonClick copies the earlier rating's id into a new Rating so
 * the save replaces it, sets the session user as the rater and shows the loading dialog. Each of
 * the three callbacks dismisses that dialog. Only a stored rating finishes the screen; an error
 * leaves the form open for another try.
 */
package com.rallavik.android.screens;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.library.LoadingDialog;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.rating.CreateRating;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.android.util.KeyboardUtils;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.StringUtils;
import com.rallavik.api.model.Rating;
import com.rallavik.api.model.RatingSummary;
import com.rallavik.api.model.User;
import com.willy.ratingbar.ScaleRatingBar;

/**
 * Rates the user given under "User". With a "UserRating" extra the form starts from that rating,
 * and saving replaces it, since the server keeps one rating per rater and user. Finishes with
 * RESULT_OK once the rating is stored.
 */
public class RateUserScreen extends ToolbarScreen implements CreateRating.Listener, ToolbarScreen.ToolbarClickListener {
    private ScaleRatingBar ratingBar;
    private EditText commentsInput;
    private LoadingDialog progressDialog;

    private User user;
    /**
     * Earlier rating from the "UserRating" extra. It is null when the user is rated for the first
     * time.
     */
    private Rating rating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_rate_user);
        setToolbarTitle(R.string.label_leave_a_review);
        setToolbarTextButton(getString(R.string.save), this);

        user = new User(getIntent().getStringExtra("User"));

        TextView nameView = findViewById(R.id.tv_name);
        nameView.setText(user.getFullName());
        ratingBar = findViewById(R.id.rating_bar);
        commentsInput = findViewById(R.id.et_comments);

        String ratingString = getIntent().getStringExtra("UserRating");
        if (!StringUtils.isEmpty(ratingString)) {
            rating = new Rating(ratingString);
            ratingBar.setRating(rating.getRating());
            commentsInput.setText(rating.getComments());
        }

        progressDialog = new LoadingDialog(this);
    }

    @Override
    public void onToolbarButtonClick() {
        // The cast drops any fraction, so a bar showing 3.5 saves 3 stars.
        int stars = (int) ratingBar.getRating();

        Rating newRating = new Rating();
        if (rating != null) {
            newRating.setId(rating.getId());
        }
        newRating.setUserId(user.getId());
        newRating.setRaterId(UserSession.getInstance(this).getId());
        newRating.setRating(stars);
        newRating.setComments(commentsInput.getText().toString());

        // The keyboard is hidden before the dialog opens so it does not stay over the dialog.
        KeyboardUtils.hideKeyboard(this);
        progressDialog.setMessage(R.string.saving_your_review);
        progressDialog.show();

        CreateRating request = new CreateRating(this, newRating, this);
        request.execute();
    }

    @Override
    public void onRatingSummary(RatingSummary summary, Rating myRating) {
        progressDialog.dismiss();
        // The summary and the rating are not passed back, so the caller learns only that a rating
        // was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onApiError(ErrorCode errorCode) {
        progressDialog.dismiss();
        ToastUtils.showError(this, errorCode);
    }

    @Override
    public void onException(Exception exception) {
        progressDialog.dismiss();
        ToastUtils.showException(this, exception);
    }
}

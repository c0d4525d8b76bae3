/*
 * Shows a bottom sheet with edit and delete actions for a rating given to another user. Edit opens
 * the rate-user screen prefilled with that rating. Delete asks for confirmation, shows a loading
 * dialog and runs UpdateRating on the rating. The UpdateRating callbacks close the dialog and
 * either tell the RatingMenuListener or show the problem as a toast.
 */
package com.rallavik.android.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.rallavik.android.R;
import com.rallavik.android.library.LoadingDialog;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.rating.UpdateRating;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Rating;
import com.rallavik.api.model.User;

public class RatingMenu implements View.OnClickListener, UpdateRating.Listener {

    private Activity activity;
    private BottomSheetDialog dialog;
    private RatingMenuListener listener;
    private android.view.View editView;
    private android.view.View deleteView;
    private User ratedUser;
    private LoadingDialog progressDialog;
    private Rating ratingResult;

    /**
     * ratingResult is the existing rating of ratedUser, used both to prefill
     * editing and for the delete request.
     */
    public RatingMenu(Activity activity, User ratedUser, Rating ratingResult) {
        // The layout menu_rating must contain ll_edit and ll_delete, as their click listeners are
        // set without a null check.
        this.activity = activity;
        this.ratedUser = ratedUser;
        this.ratingResult = ratingResult;
        this.dialog = new BottomSheetDialog(activity);
        this.dialog.setContentView(R.layout.menu_rating);
        this.initEditButton();
        this.initDeleteButton();
    }

    /**
     * Needed before a delete completes, since onRating calls the listener without a null check.
     */
    public void setListener(RatingMenuListener listener) {
        this.listener = listener;
    }

    private void initEditButton() {
        this.editView = this.dialog.findViewById(R.id.ll_edit);
        this.editView.setOnClickListener(this);
    }

    private void initDeleteButton() {
        this.deleteView = this.dialog.findViewById(R.id.ll_delete);;
        this.deleteView.setOnClickListener(this);
    }

    public void show() {
        this.dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Ids are compared, so taps on other views only dismiss the sheet.
        if (this.editView != null && v.getId() == this.editView.getId()) {
            Navigator.openRateUserWithRating(activity, ratedUser, ratingResult);
        }

        if (this.deleteView != null && v.getId() == this.deleteView.getId()) {
            this.confirmDelete();
        }

        // The confirmation opened by confirmDelete is its own AlertDialog and stays open after the
        // sheet closes.
        this.dialog.dismiss();
    }

    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        builder.setMessage(R.string.are_you_sure_that_you_want_to_delete_your_rating);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRating();
            }
        });

        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    /**
     * progressDialog is created here and dismissed by each UpdateRating callback, so those
     * callbacks depend on this method having run first.
     */
    private void deleteRating() {
        this.progressDialog = new LoadingDialog(this.activity);
        this.progressDialog.show();
        UpdateRating updateRating = new UpdateRating(this.activity, this.ratingResult);
        updateRating.setListener(this);
        updateRating.execute();
    }

    /**
     * The rating passed back is ignored; the listener only learns that the request finished.
     */
    @Override
    public void onRating(Rating ratingResult) {
        this.progressDialog.dismiss();
        this.listener.onRatingDeleted();
    }

    /**
     * Exceptions and API error codes are each turned into a toast by ToastUtils, and the listener
     * is not called.
     */
    @Override
    public void onException(Exception exception) {
        this.progressDialog.dismiss();
        ToastUtils.showException(this.activity, exception);
    }

    @Override
    public void onApiError(ErrorCode errorCode) {
        this.progressDialog.dismiss();
        ToastUtils.showError(this.activity, errorCode);
    }

    /**
     * Tells the host that the rating request finished successfully, so it can refresh its view.
     */
    public interface RatingMenuListener {

        void onRatingDeleted();
    }
}

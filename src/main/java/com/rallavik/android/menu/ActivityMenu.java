/*
 * Shows a bottom sheet with edit and delete actions for one activity post. Edit opens the post
 * screen with the post. Delete asks for confirmation first, then shows a loading dialog and sends
 * a PostIdRequest for the post's id. The request's callbacks close that dialog and either go home
 * or show a failure toast. The sheet is dismissed after every tap.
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
import com.rallavik.android.library.post.PostIdRequest;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.Group;

public class ActivityMenu implements View.OnClickListener, PostIdRequest.Listener {

    private Activity activity;
    private BottomSheetDialog dialog;

    private android.view.View editView;
    private android.view.View deleteView;
    private Group group;
    private ActivityPost activityData;
    private LoadingDialog progressDialog;

    /**
     * The layout menu_activity must contain ll_edit and ll_delete, because both init methods call
     * setOnClickListener on the found views without a null check.
     */
    public ActivityMenu(Activity activity, Group group, ActivityPost activityData) {
        this.activity = activity;
        this.group = group;
        this.activityData = activityData;
        this.dialog = new BottomSheetDialog(activity);
        this.dialog.setContentView(R.layout.menu_activity);
        this.initEditButton();
        this.initDeleteButton();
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
        // Both checks compare view ids, so a tap on any other view only dismisses the sheet.
        if (this.editView != null && v.getId() == this.editView.getId()) {
            Navigator.openPostActivity(this.activity, this.activityData);
        }

        if (this.deleteView != null && v.getId() == this.deleteView.getId()) {
            this.confirmDelete();
        }

        // The confirmation is a separate AlertDialog, so it stays on screen after the sheet
        // closes.
        this.dialog.dismiss();
    }

    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        builder.setTitle(this.activityData.getTitle());
        builder.setMessage(R.string.are_you_sure_that_you_want_to_delete_this_activity);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteActivity();
            }
        });
        // The negative button has no listener, so Cancel just closes the dialog and no request is
        // sent.
        builder.setNegativeButton(R.string.cancel, null).show();

    }

    /**
     * progressDialog is created here, and each request callback dismisses it, so those callbacks
     * depend on this method having run first.
     */
    private void deleteActivity() {
        this.progressDialog = new LoadingDialog(this.activity);
        this.progressDialog.setMessage(R.string.deleting_your_activity);
        this.progressDialog.show();

        PostIdRequest request = new PostIdRequest(this.activity, this.activityData.getId());

        request.setListener(this);
        request.execute();
    }

    /**
     * The returned id is not used; on success the user is taken to the home screen.
     */
    @Override
    public void onPostId(long postId) {
        this.progressDialog.dismiss();
        Navigator.openHome(activity);
    }

    @Override
    public void onException(Exception exception) {
        this.progressDialog.dismiss();
        ToastUtils.showMessageRes(this.activity, R.string.failed_to_delete_chat);
    }

    /**
     * API errors and exceptions both end in the same toast.
     */
    @Override
    public void onApiError(ErrorCode errorCode) {
        this.progressDialog.dismiss();
        ToastUtils.showMessageRes(this.activity, R.string.failed_to_delete_chat);
    }
}

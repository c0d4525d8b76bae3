/*
 * Screen where the user enters a group title and picks a photo, then taps the toolbar Create
 * button to upload them. createGroup goes ahead only when TitleInput and PhotoPicker both report
 * valid input. It then shows a loading dialog and starts a PhotoUploadRequest with this screen as
 * listener. Each of the three listener callbacks dismisses the dialog: success opens home, and
 * failures show a toast. Permission results, activity results and onResume are passed on to
 * PhotoPicker so it can finish picking and restore the chosen photo.
 */
package com.rallavik.android.screens.groups;

import android.content.Intent;
import android.os.Bundle;

import com.rallavik.android.R;
import com.rallavik.android.library.LoadingDialog;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.request.group.PhotoUploadRequest;
import com.rallavik.android.library.postform.PhotoPicker;
import com.rallavik.android.library.postform.TitleInput;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Group;

public class CreateGroupScreen extends ToolbarScreen implements PhotoUploadRequest.PhotoUploadListener {
    private TitleInput titleInput;
    private PhotoPicker photoPicker;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_create_group);
        setToolbarTitle(R.string.new_group);
        titleInput = new TitleInput(this);
        photoPicker = new PhotoPicker(this, "group");
        setToolbarTextButton(getString(R.string.create), new ToolbarClickListener() {
            @Override
            public void onToolbarButtonClick() {
                createGroup();
            }
        });
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(R.string.creating_new_group);
    }

    private void createGroup() {
        // With invalid input the dialog stays hidden and no request is sent. Because of the &&,
        // the photo is checked only when the title is valid.
        if (titleInput.isTitleValid() && photoPicker.isPhotoValid()) {
            loadingDialog.show();
            PhotoUploadRequest photoUploadRequest = new PhotoUploadRequest(this,
                            titleInput.getTitle(), photoPicker);
            photoUploadRequest.setListener(this);
            photoUploadRequest.execute();
        }
    }

    @Override
    public void onGroupCreated(final Group group) {
        loadingDialog.dismiss();
        Navigator.openHome(this);
    }

    @Override
    public void onException(Exception ex) {
        loadingDialog.dismiss();
        ToastUtils.showException(this, ex);
    }

    @Override
    public void onServerError(ErrorCode error) {
        loadingDialog.dismiss();
        ToastUtils.showError(this, error);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker gets every permission result whatever the request code, so any filtering is
        // left to it.
        photoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The photo is restored on every resume, including the return from the picker activity.
        photoPicker.restorePhoto();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        photoPicker.onActivityResult(requestCode, resultCode, data);
    }
}

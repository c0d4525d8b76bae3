/*
 * Drives the photo part of a form. The constructor looks up the views, sizes the header and shows
 * the upload button. A click on the upload area or the change-photo text checks storage
 * permission, then opens the gallery with PHOTO_PICKER_CODE. The host activity must forward
 * onRequestPermissionsResult and onActivityResult to this object. A picked image is sent to UCrop,
 * which writes its output to the path built from photoName. That cropped file is later shown by
 * restorePhoto or setPhotoFile. isPhotoValid accepts only a local photoFile, not a URL shown
 * through setPhotoUrl.
 */
package com.rallavik.android.library.postform;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rallavik.api.StringUtils;
import com.rallavik.android.library.ApiRequest;
import com.rallavik.android.library.R;
import com.rallavik.android.library.ToastUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Provide and manage the functionality of selecting and cropping an image for an item.
 */
public class PhotoPicker implements View.OnClickListener {

    /**
     * Used both as the gallery activity request code and as the permission request code. The two
     * result handlers each match on it.
     */
    private static final int PHOTO_PICKER_CODE = 1001;

    private Activity activity;
    private ImageView photoView;
    private TextView errorView;
    private FrameLayout uploadButton;
    private FrameLayout photoContainer;
    /**
     * The local file currently shown. It stays null until setPhotoFile accepts an existing file,
     * and setPhotoUrl resets it to null.
     */
    private File photoFile;
    /**
     * Base name of the crop output file. buildPhotoPath turns it into <folder>/<photoName>.jpg.
     */
    private String photoName;

    public PhotoPicker(Activity activity, String photoName) {
        this.activity = activity;
        this.photoName = photoName;

        // Looked up before initViews because showPhoto and isPhotoValid both write to it.
        errorView = (TextView) activity.findViewById(R.id.tv_error_photo);

        initViews();
        showUploadButton();
    }

    /**
     * The path is rebuilt on every call. It may create the folder as a side effect, and it is null
     * if the folder cannot be created.
     */
    public String getPhotoPath() {
        return buildPhotoPath(photoName);
    }

    public void launchGallery() {
        Intent galleryIntent = new Intent();

        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);
        galleryIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        activity.startActivityForResult(galleryIntent, PHOTO_PICKER_CODE);
    }

    private void initViews() {
        FrameLayout headerLayout = (FrameLayout) activity.findViewById(R.id.fl_header);
        ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
        // Header height is half the screen width, which matches the 2:1 crop ratio. For example, a
        // width of 1080 gives a height of 540.
        params.height = ApiRequest.getScreenWidth(activity) / 2;
        headerLayout.setLayoutParams(params);

        uploadButton = (FrameLayout) activity.findViewById(R.id.fl_upload);
        uploadButton.setOnClickListener(this);
        photoContainer = (FrameLayout) activity.findViewById(R.id.fl_photo);
        photoView = (ImageView) activity.findViewById(R.id.iv_photo);

        // The change-photo text is searched for only inside photoContainer and may be absent. It
        // is wired to this listener only when found.
        TextView changePhotoView = (TextView) photoContainer.findViewById(R.id.tv_change_photo);
        if (changePhotoView != null) {
            changePhotoView.setOnClickListener(this);
        }
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public void setPhotoFile(File photoFile) {
        // A missing file is ignored, and photoFile and the view keep their previous state.
        if (photoFile.exists()) {
            this.photoFile = photoFile;

            Bitmap photo = BitmapFactory.decodeFile(photoFile.getPath());
            photoView.setImageBitmap(photo);

            showPhoto();
        }
    }

    public void setPhotoUrl(String photoUrl) {
        // A null or empty URL leaves everything unchanged.
        if (photoUrl != null && !photoUrl.equals("")) {
            Glide.with(activity).load(photoUrl).into(photoView);

            // A remote image is not a local file, so isPhotoValid still fails after only
            // setPhotoUrl.
            photoFile = null;

            showPhoto();
        }

    }

    public void showUploadButton() {
        if (uploadButton != null) {
            uploadButton.setVisibility(View.VISIBLE);
            photoContainer.setVisibility(View.GONE);
        }
    }

    private void showPhoto() {
        // Showing a photo also hides any earlier "please upload" error.
        errorView.setVisibility(View.GONE);
        uploadButton.setVisibility(View.GONE);
        photoContainer.setVisibility(View.VISIBLE);
    }

    public boolean isPhotoValid() {
        // Valid means a local file has been accepted by setPhotoFile. The error label is filled
        // only on failure.
        if (getPhotoFile() == null) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(R.string.please_upload_a_photo);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // If permission is missing, the gallery is not opened now. It opens from
        // onRequestPermissionsResult once access is granted.
        if (view.getId() == R.id.tv_change_photo || view.getId() == R.id.fl_upload) {
            //launch the gallery once storage access is granted
            if (checkStoragePermission(activity)) {
                launchGallery();
            }
        }
    }

    public static boolean checkStoragePermission(Activity activity) {
        String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Only READ is checked, but READ and WRITE are requested together under PHOTO_PICKER_CODE.
        // Returning false tells the caller to wait for the permission result.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            // Read Storage permission has not been granted. Request it directly.
            ActivityCompat.requestPermissions(activity, permissions, PHOTO_PICKER_CODE);
            return false;
        } else {
            return true;
        }
    }

    public void restorePhoto() {
        // Re-shows a previously cropped file if one exists at the fixed path. A null path or a
        // missing file changes nothing.
        String photoFilePath = getPhotoPath();
        if (!StringUtils.isEmpty(photoFilePath)) {
            File photoFile = new File(getPhotoPath());
            setPhotoFile(photoFile);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_PICKER_CODE) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    String photoPath = getPhotoPath();
                    if (!StringUtils.isEmpty(photoPath)) {
                        // The crop output goes to the same path that restorePhoto later reads.
                        Uri destinationFileUri = Uri.parse(getPhotoPath());
                        UCrop.Options options = new UCrop.Options();

                        // The toolbar is white, and the status bar, widgets and background share
                        // the blue colour.
                        int toolbarColor = ContextCompat.getColor(activity, R.color.white);
                        int widgetColor = ContextCompat.getColor(activity, R.color.blue);
                        options.setToolbarColor(toolbarColor);
                        options.setStatusBarColor(widgetColor);
                        options.setActiveWidgetColor(widgetColor);
                        options.setToolbarWidgetColor(widgetColor);
                        options.setRootViewBackgroundColor(widgetColor);

                        UCrop uCrop = UCrop.of(data.getData(), destinationFileUri);
                        // A 2:1 ratio capped at 800x400 matches the header's width-to-height
                        // ratio.
                        uCrop.withAspectRatio(2, 1);
                        uCrop.withMaxResultSize(800, 400);
                        uCrop.withOptions(options);
                        // The crop result comes back as UCrop.REQUEST_CROP, which onActivityResult
                        // here does not match.
                        uCrop.start(activity, UCrop.REQUEST_CROP);
                    } else {
                        // This branch is reached when getPhotoPath is null because the folder
                        // could not be created.
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(R.string.photo_cant_be_uploaded);
                    }
                }
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PHOTO_PICKER_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchGallery();
            } else {
                ToastUtils.showMessageRes(activity, R.string.access_to_your_photos_was_restricted);
            }
            return;
        }
    }

    protected static String buildPhotoPath(String name) {
        // A fixed folder under the external storage root.
        String folderPath = Environment.getExternalStorageDirectory().toString() + File.separator + "PalCircle";
        File dir = new File(folderPath);
        boolean photosFolderCreated = true;
        if (!dir.exists()) {
            photosFolderCreated = dir.mkdirs();
        }

        // A folder that already exists counts as created, and a failed mkdirs gives null. For
        // example, name "cover" gives <folder>/cover.jpg.
        return photosFolderCreated ? folderPath + File.separator + name + ".jpg" : null;
    }

    public static void deletePhoto(String name) {
        // Static, so a stored photo can be removed by name without an instance. Nothing happens if
        // the folder cannot be made or the file is absent.
        if (!StringUtils.isEmpty(buildPhotoPath(name))) {
            File photoFile = new File(buildPhotoPath(name));
            if (photoFile.exists()) {
                photoFile.delete();
            }
        }
    }
}

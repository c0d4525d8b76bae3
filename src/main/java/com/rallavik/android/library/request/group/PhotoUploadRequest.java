/*
 * Creates a group by uploading a title and a picked photo as a multipart form. The request is
 * built directly with OkHttp and aimed at the group create URL. The constructor stores the context
 * first, then builds the request and hands the builder to ApiTask. A success reply is parsed into
 * a Group for onGroupCreated, and exceptions and server errors go to the other two listener
 * methods.
 */
package com.rallavik.android.library.request.group;

import android.content.Context;

import com.rallavik.android.library.postform.PhotoPicker;
import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Group;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PhotoUploadRequest extends ApiTask {

    private PhotoUploadListener listener;

    public PhotoUploadRequest(Context context, String title, PhotoPicker photoPicker) {
        setContext(context);

        // The file is the picker's cropped photo, a JPEG.
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), photoPicker.getPhotoFile());

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        // FORM gives the body the multipart/form-data content type.
        multipartBuilder.setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("name", title);
        // This overload adds the file as a part and sends the photo path as its filename.
        multipartBuilder.addFormDataPart("photo", photoPicker.getPhotoPath(), body);

        Request.Builder request = new Request.Builder();
        request.url(Group.GroupUrls.createUrl);
        // Calling post makes this a POST that carries the multipart body, since otherwise an
        // OkHttp Request.Builder defaults to GET.
        request.post(multipartBuilder.build());

        // initWithBuilder receives the builder rather than a finished Request.
        initWithBuilder(context, request);
    }

    /**
     * setListener must be called before the upload completes, because the callbacks use the
     * listener without a null check.
     */
    public void setListener(PhotoUploadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String responseString) {
        Group group = new Group(responseString);
        listener.onGroupCreated(group);
    }

    @Override
    protected void onException(Exception e) {
        listener.onException(e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        listener.onServerError(errorCode);
    }

    public interface PhotoUploadListener {

        void onGroupCreated(Group group);

        void onException(Exception exception);

        void onServerError(ErrorCode errorCode);
    }
}

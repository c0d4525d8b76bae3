/*
 * Sends an edited activity post to the update endpoint as a multipart form and passes the parsed
 * reply to a listener. The constructor builds the whole request up front: the post's text form
 * goes in the "Post" part, a photo part is added only when a photo file exists, and the request is
 * then handed to the base task. The base task later calls one of the three hooks, and each hook
 * forwards to the listener set through setListener.
 */
package com.rallavik.android.library.post;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.android.library.postform.PhotoPicker;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ActivityPost;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class EditPost extends ApiTask {
	
	public interface Listener {
		void onPostUpdated(ActivityPost activity);
		void onUpdateException(Exception exception);
		void onUpdateApiError(ErrorCode errorCode);
	}
	
	private Listener listener;

	public EditPost(Context context, ActivityPost activity, PhotoPicker photo) {
        setContext(context);

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("Post", activity.toString());

        // Unlike post creation, the photo is optional here: a null or missing file leaves the form
        // with only the "Post" part.
        if(photo.getPhotoFile() != null && photo.getPhotoFile().exists()) {
            RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"), photo.getPhotoFile());
            multipartBuilder.addFormDataPart("photo", photo.getPhotoPath(), imageBody);
        }

        Request.Builder request = new Request.Builder();
        request.url(ActivityPost.ActivityEndpoints.updateUrl);
        request.post(multipartBuilder.build());
        initWithBuilder(context, request);
	}
	
	/**
	 * Must be set before the reply arrives, because each hook calls the listener without a null
	 * check.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onSuccess(String json) {
		ActivityPost activity = new ActivityPost(json);
		listener.onPostUpdated(activity);
	}

	@Override
	protected void onException(Exception e) {
		listener.onUpdateException(e);
	}

	@Override
	protected void onError(ErrorCode errorCode) {
		listener.onUpdateApiError(errorCode);
	}

}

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

/**
 * Uploads a new post as multipart form data: the post's JSON text plus its photo.
 */
public class CreatePost extends ApiTask {
	
	public interface Listener {
		void onPost(ActivityPost activity);
		void onApiError(ErrorCode errorCode);
		void onException(Exception exception);
	}
	
	private Listener listener;
	
	public CreatePost(Context context, ActivityPost activity, PhotoPicker photo) {
		setContext(context);
		
		// The photo part is always attached and always typed image/jpeg, so the picker must hold a
		// photo file here.
		RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"), photo.getPhotoFile());
		MultipartBody multipart = new MultipartBody.Builder()
			.setType(MultipartBody.FORM)
			.addFormDataPart("Post", activity.toString())
			.addFormDataPart("photo", photo.getPhotoPath(), imageBody)
			.build();
		
		Request.Builder request = new Request.Builder();
		request.url(ActivityPost.ActivityEndpoints.saveUrl);
		request.post(multipart);
        initWithBuilder(context, request);
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSuccess(String json) {
		// The reply body goes straight to ActivityPost, and no parse error is caught here.
		ActivityPost activity = new ActivityPost(json);
		listener.onPost(activity);
	}

	@Override
	protected void onException(Exception e) {
		listener.onException(e);
	}

	@Override
	protected void onError(ErrorCode errorCode) {
		listener.onApiError(errorCode);
	}

}

/*
 * Sends a post id to the activity delete endpoint and reports the id from the reply to a listener.
 * The id goes to the base constructor as text, together with the endpoint. The listener must be
 * set through setListener before the reply comes back.
 */
package com.rallavik.android.library.post;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ActivityPost;

import org.json.JSONException;
import org.json.JSONObject;

public class PostIdRequest extends ApiTask {

	public interface Listener {
		void onPostId(long id);
		void onApiError(ErrorCode errorCode);
		void onException(Exception exception);
	}
	
	private Listener listener;
	
	public PostIdRequest(Context context, long id) {
		super(context, ActivityPost.ActivityEndpoints.deleteUrl, String.valueOf(id));
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSuccess(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// optLong yields 0 when the reply has no id.
			long id = object.optLong("id");
			listener.onPostId(id);
		} catch (JSONException e) {
			listener.onException(e);
		}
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

/*
 * Downloads a single message by ID, attaches the sending user parsed from the same response, and
 * passes it to a Listener. The listener comes from setListener and must be set before the task
 * completes. The "ChatMessage" and "User" keys are both required, and getJSONObject throws if
 * either is absent.
 */
package com.rallavik.android.library.message;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.ChatMessage;
import com.rallavik.api.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a message
 */
public class ChatMessageRequest extends ApiTask {

    private Listener listener;

    public ChatMessageRequest(Context context, long messageId){
        QueryBuilder builder = new QueryBuilder(ChatMessage.MessageUrls.getMessageUrl);
        builder.addParam("id", messageId);
        initWithUrl(context, builder.build());
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String jsonResponse) {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            JSONObject messageJson = json.getJSONObject("ChatMessage");
            ChatMessage message = new ChatMessage(messageJson);
            JSONObject userJson = json.getJSONObject("User");
            User sender = new User(userJson);
            // The sender comes from the response here, unlike the send requests, which use the
            // local session user.
            message.setSender(sender);
            listener.onMessageLoaded(message);
        } catch (JSONException e){
            // A missing key or bad JSON arrives at onMessageLoadException, the same method used
            // for transport exceptions, so the listener cannot tell the two apart by which
            // callback fired.
            listener.onMessageLoadException(e);
        }
    }

    @Override
    protected void onException(Exception e) {
        listener.onMessageLoadException(e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        listener.onMessageLoadError(errorCode);
    }

    public interface Listener {
        void onMessageLoadException(Exception e);
        void onMessageLoadError(ErrorCode errorCode);
        void onMessageLoaded(ChatMessage message);
    }
}

/*
 * Posts a message to an existing chat, using the message's string form as the body. It returns the
 * server's stored copy and the caller's ChatUser record to the Listener given at construction. The
 * returned copy gets the signed-in user as sender and the local timestamp supplied through
 * setLocalTimestamp. On failure, the original message object is marked FAILED and handed back, so
 * the listener receives the same instance it sent.
 */
package com.rallavik.android.library.message;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ChatMessage;
import com.rallavik.api.model.ChatUser;
import com.rallavik.api.model.MessageStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a message
 */
public class SendMessageRequest extends ApiTask {

    private Listener listener;
    private ChatMessage message;
    private Context context;
    private long localTimestamp;

    public SendMessageRequest(Context context, ChatMessage message, Listener listener){
        // The body is message.toString() captured at construction, so changes to message after
        // this point are not sent.
        super(context, ChatMessage.MessageUrls.sendMessageUrl, message.toString());
        this.message = message;
        this.listener = listener;
        this.context = context;
    }

    public void setLocalTimestamp(long localTimestamp){
        this.localTimestamp = localTimestamp;
    }

    @Override
    protected void onSuccess(String jsonResponse) {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            // This local variable shadows the field, so the field keeps the original outgoing
            // message while this new object carries the server's values.
            ChatMessage message = new ChatMessage(json.optJSONObject("ChatMessage"));
            message.setSender(UserSession.getInstance(context).toUserInfo());
            // localTimestamp is 0 unless setLocalTimestamp was called before the reply arrives.
            message.setLocalTimestamp(localTimestamp);
            ChatUser chatUser = new ChatUser(json.optJSONObject("ChatUser"));
            listener.onMessageSent(message, chatUser);
        } catch (JSONException e){
            // A parse failure becomes the generic error code through onError, which also marks the
            // original message FAILED.
            onError(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
        }
    }

    @Override
    protected void onException(Exception e) {
        // The status is set before the callback, so the listener sees FAILED on the returned
        // message.
        message.setStatus(MessageStatus.FAILED);
        listener.onSendFailure(message, e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        message.setStatus(MessageStatus.FAILED);
        listener.onSendError(message, errorCode);
    }

    public interface Listener {
        void onSendFailure(ChatMessage message, Exception e);
        void onSendError(ChatMessage message, ErrorCode errorCode);
        void onMessageSent(ChatMessage message, ChatUser chatUser);
    }
}

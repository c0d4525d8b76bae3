/*
 * Sends a first message that also creates its chat by posting a JSON body built by the caller. On
 * success it returns the new chat, the caller's ChatUser and the stored message. The stored
 * message gets the signed-in user as sender and the local timestamp set earlier. On any failure,
 * the pending message passed to setMessage is marked FAILED before the listener is told.
 */
package com.rallavik.android.library.message;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Chat;
import com.rallavik.api.model.ChatMessage;
import com.rallavik.api.model.ChatUser;
import com.rallavik.api.model.MessageStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a new chat with message
 */
public class IncomingMessageRequest extends ApiTask {

    private Listener listener;
    /**
     * The pending local message. Only the failure paths use it, marking it FAILED and returning it
     * to the listener.
     */
    private ChatMessage message;
    private Context context;
    /**
     * Copied onto the message built from the reply, and it stays 0 if setLocalTimestamp is never
     * called.
     */
    private long localTimestamp;

    /**
     * The request object is sent as the body. The message, local timestamp and listener come
     * through setters and must be set before the task finishes, since the callbacks use all three.
     */
    public IncomingMessageRequest(Context context, JSONObject request){
        // toString runs now, so the body is fixed at construction and later changes to the request
        // object are not sent.
        super(context, Chat.ChatUrls.sendMessageAndCreateChatUrl, request.toString());
        this.context = context;
    }

    public void setMessage(ChatMessage message){
        this.message = message;
    }

    public void setLocalTimestamp(long localTimestamp){
        this.localTimestamp = localTimestamp;
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String jsonResponse) {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            JSONObject chatJson = json.optJSONObject("Chat");
            Chat chat = new Chat(chatJson);
            JSONObject chatUserJson = json.optJSONObject("ChatUser");
            ChatUser chatUser = new ChatUser(chatUserJson);
            JSONObject messageJson = json.optJSONObject("ChatMessage");
            ChatMessage msg = new ChatMessage(messageJson);
            // The sender is taken from the local session rather than from the reply.
            msg.setSender(UserSession.getInstance(context).toUserInfo());
            msg.setLocalTimestamp(localTimestamp);
            listener.onFirstMessageSent(chat, chatUser, msg);
        } catch (JSONException e){
            // Parse failures take the same path as transport exceptions, so the pending message is
            // marked FAILED in that case too.
            onException(e);
        }
    }

    @Override
    protected void onException(Exception e) {
        // The status is set before the listener is called, so the listener already sees FAILED on
        // the message it receives.
        message.setStatus(MessageStatus.FAILED);
        listener.onFirstMessageFailure(message, e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        message.setStatus(MessageStatus.FAILED);
        listener.onFirstMessageError(message, errorCode);
    }

    public interface Listener {
        void onFirstMessageFailure(ChatMessage message, Exception e);
        void onFirstMessageError(ChatMessage message, ErrorCode errorCode);
        void onFirstMessageSent(Chat chat, ChatUser chatUser, ChatMessage message);
    }
}

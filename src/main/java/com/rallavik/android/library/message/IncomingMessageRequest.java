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
    private ChatMessage message;
    private Context context;
    private long userId;

    /**
     * The request object is sent as the body. The message, user ID and listener come through
     * setters and must be set before the task finishes, since the callbacks use all three.
     */
    public IncomingMessageRequest(Context context, JSONObject request){
        super(context, Chat.ChatUrls.sendMessageAndCreateChatUrl, request.toString());
        this.context = context;
    }

    public void setMessage(ChatMessage message){
        this.message = message;
    }

    public void setUserId(long id){
        this.userId = id;
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String jsonResponse) {
        // Chat, ChatUser and ChatMessage are looked up with opt calls but passed straight to
        // constructors even when absent.
        try {
            JSONObject json = new JSONObject(jsonResponse);
            JSONObject chatJson = json.optJSONObject("Chat");
            Chat chat = new Chat(chatJson);
            JSONObject chatUserJson = json.optJSONObject("ChatUser");
            ChatUser chatUser = new ChatUser(chatUserJson);
            JSONObject messageJson = json.optJSONObject("ChatMessage");
            ChatMessage msg = new ChatMessage(messageJson);
            // The sender is the signed-in user, not something read from the reply.
            msg.setSender(UserSession.getInstance(context).toUserInfo());
            msg.setLocalTimestamp(userId);
            listener.onIncomingMessage(chat, chatUser, msg);
        } catch (JSONException e){
            onException(e);
        }
    }

    @Override
    protected void onException(Exception e) {
        // This is the message given through setMessage, not the one parsed from the reply.
        message.setStatus(MessageStatus.FAILED);
        listener.onIncomingMessageFailure(message, e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        message.setStatus(MessageStatus.FAILED);
        listener.onIncomingMessageError(message, errorCode);
    }

    public interface Listener {
        void onIncomingMessageFailure(ChatMessage message, Exception e);
        void onIncomingMessageError(ChatMessage message, ErrorCode errorCode);
        void onIncomingMessage(Chat chat, ChatUser chatUser, ChatMessage message);
    }
}

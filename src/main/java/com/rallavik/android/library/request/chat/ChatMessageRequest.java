/*
 * Sends a caller-built JSON object to the chat join URL and, on success, splits the reply into a
 * ChatMessage and a ChatUser for the listener. The reply must be a JSON object that holds both,
 * under the keys ChatMessage and ChatUser. The message's sender comes from the local UserSession
 * and not from the reply. A parse failure becomes an error code, so the listener sees it on
 * onServerError.
 */
package com.rallavik.android.library.request.chat;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Chat;
import com.rallavik.api.model.ChatMessage;
import com.rallavik.api.model.ChatUser;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageRequest extends ApiTask {

    private ChatMessageListener listener;

    public ChatMessageRequest(Context context, JSONObject jData) {
        // jData is sent as its JSON text, and setListener must be called before any callback runs.
        super(context, Chat.ChatUrls.joinUrl, jData.toString());
    }

    public void setListener(ChatMessageListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String responseString) {
        try {
            JSONObject jResponse = new JSONObject(responseString);

            // optJSONObject returns null instead of throwing when the key is missing or is not an
            // object, so a missing part reaches the model constructor as null.
            JSONObject jMessage = jResponse.optJSONObject("ChatMessage");
            ChatMessage chatMessage = new ChatMessage(jMessage);
            // The sender is read from the session held for this task's context at the moment the
            // reply is handled.
            chatMessage.setSender(UserSession.getInstance(getContext()).toUserInfo());

            JSONObject jUser = jResponse.optJSONObject("ChatUser");
            ChatUser chatUser = new ChatUser(jUser);

            listener.onChatJoined(chatMessage, chatUser);

        } catch (JSONException e) {
            // A reply that is not a JSON object is reported with the generic error code through
            // this class's own onError, so it reaches onServerError and not onException.
            this.onError(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
        }
    }

    @Override
    protected void onException(Exception e) {
        listener.onException(e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        listener.onServerError(errorCode);
    }

    public interface ChatMessageListener {

        void onException(Exception exception);

        void onServerError(ErrorCode errorCode);

        void onChatJoined(ChatMessage chatMessage, ChatUser chatUser);
    }
}

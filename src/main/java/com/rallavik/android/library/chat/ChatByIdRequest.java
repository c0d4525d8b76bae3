/*
 * Fetches one chat by its ID through the ApiTask base class and reports the outcome to the
 * Listener passed to the constructor. The constructor builds the query URL with an "id" parameter.
 * The base class then calls onSuccess with the response body, or onError or onException on
 * failure, and each of these forwards to the listener.
 */
package com.rallavik.android.library.chat;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.Chat;
import com.rallavik.api.model.ChatUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a chat by ID
 */
public class ChatByIdRequest extends ApiTask {

    private Listener listener;

    public ChatByIdRequest(Context context, long chatId, Listener listener){
        QueryBuilder builder = new QueryBuilder(Chat.ChatUrls.getUrl);
        builder.addParam("id", chatId);
        initWithUrl(context, builder.build());

        this.listener = listener;
    }

    @Override
    protected void onSuccess(String jsonResponse) {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            JSONObject chatJson = json.optJSONObject("Chat");
            // A missing "Chat" or "ChatUser" object yields a null argument rather than an error,
            // so onChatLoaded must cope with either being null.
            Chat chat = chatJson != null?new Chat(chatJson):null;
            JSONObject chatUserJson = json.optJSONObject("ChatUser");
            ChatUser chatUser = chatUserJson != null?new ChatUser(chatUserJson):null;
            listener.onChatLoaded(chat, chatUser);
        } catch (JSONException e){
            // A parse failure goes through onError with the generic code, so the listener sees it
            // as an error rather than an exception.
            onError(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
        }
    }

    @Override
    protected void onException(Exception e) {
        listener.onException(e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        listener.onError(errorCode);
    }

    public interface Listener {
        void onException(Exception e);
        void onError(ErrorCode errorCode);
        void onChatLoaded(Chat chat, ChatUser chatUser);
    }
}

/*
 * Fetches the chat attached to a post, looked up by post ID, and hands the chat and the caller's
 * ChatUser entry to a Listener. The listener is set through setListener and must be set before the
 * task completes. Parsing and failure routing match ChatByIdRequest: absent objects become null
 * arguments and a parse failure becomes the generic error code.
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
 * Downloads chat for post
 */
public class PostChatRequest extends ApiTask {

    private Listener listener;

    public PostChatRequest(Context context, long postId){
        QueryBuilder builder = new QueryBuilder(Chat.ChatUrls.getPostChatUrl);
        builder.addParam("post_id", postId);
        initWithUrl(context, builder.build());
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String jsonResponse) {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            JSONObject chatJson = json.optJSONObject("Chat");
            Chat chat = chatJson != null?new Chat(chatJson):null;
            JSONObject chatUserJson = json.optJSONObject("ChatUser");
            // Either value can be null. For example, a response of "{}" calls onChatLoaded with
            // both arguments null.
            ChatUser chatUser = chatUserJson!=null?new ChatUser(chatUserJson):null;
            listener.onChatLoaded(chat, chatUser);
        } catch (JSONException e){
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

/*
 * Asks the server for the private chat between a given user and the signed-in user, whose ID comes
 * from UserSession. Results go to a Listener set through setListener, which must be in place
 * before any callback runs because all of them use it. The reply may carry a chat, the caller's
 * chat membership and a user, and each of these is optional.
 */
package com.rallavik.android.library.chat;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.Chat;
import com.rallavik.api.model.ChatUser;
import com.rallavik.api.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the chat between the given user and the current user
 */
public class CreateChatRequest extends ApiTask {

    private Listener listener;

    public CreateChatRequest(Context context, long userOneId, boolean addRecipient){
        QueryBuilder builder = new QueryBuilder(Chat.ChatUrls.getPrivateChatUrl);
        builder.addParam("user_one_id", userOneId);
        // The current user's ID is read here at construction, so a session change after this point
        // does not alter the request.
        builder.addParam("user_two_id", UserSession.getInstance(context).getId());
        builder.addParam("add_recipient", addRecipient);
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
            ChatUser chatUser = chatUserJson!=null?new ChatUser(chatUserJson):null;
            JSONObject userJson = json.optJSONObject("User");
            // Each of the three objects is null when its key is absent, so onChatCreated can
            // receive any mix of nulls.
            User user = userJson!=null?new User(userJson):null;
            listener.onChatCreated(chat, chatUser, user);
        } catch (JSONException e){
            // JSON parse failures surface as the generic error code through onError, not through
            // onException.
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
        void onChatCreated(Chat chat, ChatUser chatUser, User user);
    }
}

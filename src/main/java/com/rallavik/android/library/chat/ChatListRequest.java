/*
 * Loads a page of chats starting at the given offset and hands the parsed list to a Listener. The
 * listener comes from setListener and must be set before any callback runs, since every callback
 * dereferences it. onSuccess expects a JSON array of chat objects, and each one carries a "users"
 * array whose entries are added to that chat as members.
 */
package com.rallavik.android.library.chat;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.Chat;
import com.rallavik.api.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads chat list
 */
public class ChatListRequest extends ApiTask {

    private Listener listener;

    public ChatListRequest(Context context, int offset){
        QueryBuilder builder = new QueryBuilder(Chat.ChatUrls.getChatsUrl);
        builder.addParam("offset", offset);
        initWithUrl(context, builder.build());
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String jsonResponse) {
        try {
            JSONArray jsonArray = new JSONArray(jsonResponse);
            List<Chat> chats = new ArrayList<Chat>();
            for (int n = 0; n < jsonArray.length(); n ++){
                JSONObject chatJson = jsonArray.getJSONObject(n);
                Chat chat = new Chat(chatJson);

                // getJSONArray throws if any chat lacks "users", so one malformed chat fails the
                // whole list instead of being skipped.
                JSONArray users = chatJson.getJSONArray("users");
                for(int i = 0; i < users.length(); i ++){
                    JSONObject userJson = users.getJSONObject(i);
                    chat.addMember(new User(userJson));
                }
                chats.add(chat);
            }
            // An empty array in the response yields an empty list here, not null.
            listener.onChatsLoaded(chats);
        } catch (JSONException e){
            // Unlike the single-chat requests, a parse failure here reaches the listener as an
            // exception, not as an error code.
            listener.onException(e);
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
        void onChatsLoaded(List<Chat> chats);
    }
}

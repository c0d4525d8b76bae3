/*
 * Loads one page of messages for a chat, given a chat ID and an offset, and delivers them to the
 * Listener passed to the constructor. The response must be a JSON array whose entries each hold a
 * "ChatMessage" object and a "User" object, and the user becomes that message's sender. Transport
 * exceptions and server errors go to the listener's dedicated methods, but a malformed body is
 * reported through onMessagesLoaded instead.
 */
package com.rallavik.android.library.message;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.ChatMessage;
import com.rallavik.api.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads messages in chat
 */
public class ChatMessageListRequest extends ApiTask {

    private Listener listener;

    public ChatMessageListRequest(Context context, long chatId, int offset, Listener listener){
        QueryBuilder builder = new QueryBuilder(ChatMessage.MessageUrls.getMessagesUrl);
        builder.addParam("chat_id", chatId);
        builder.addParam("offset", offset);
        initWithUrl(context, builder.build());
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String jsonResponse) {
        try {
            JSONArray jsonArray = new JSONArray(jsonResponse);
            List<ChatMessage> messages = new ArrayList<ChatMessage>();
            for (int n = 0; n < jsonArray.length(); n ++) {
                JSONObject json = jsonArray.getJSONObject(n);
                // getJSONObject throws when either key is missing, which aborts the whole page
                // rather than skipping that one entry.
                JSONObject messageJson = json.getJSONObject("ChatMessage");
                ChatMessage message = new ChatMessage(messageJson);
                JSONObject userJson = json.getJSONObject("User");
                User sender = new User(userJson);
                message.setSender(sender);
                messages.add(message);
            }
            listener.onMessagesLoaded(messages);
        } catch (JSONException e){
            // A parse failure is reported as onMessagesLoaded(null), so callers must tell null
            // (failed) apart from an empty list (a page with no messages).
            listener.onMessagesLoaded(null);
        }
    }

    @Override
    protected void onException(Exception e) {
        listener.onMessageListException(e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        listener.onMessageListError(errorCode);
    }

    public interface Listener {
        void onMessageListException(Exception e);
        void onMessageListError(ErrorCode errorCode);
        void onMessagesLoaded(List<ChatMessage> messages);
    }
}

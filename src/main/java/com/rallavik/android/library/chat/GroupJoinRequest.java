/*
 * Requests the chat that belongs to a group and reports the chat, the group, the caller's ChatUser
 * record and a joined flag to a Listener. The listener comes from setListener and must be set
 * before the task finishes. Its callback names differ from those of the other requests' listeners,
 * so one object can implement several of these listeners without the methods colliding.
 */
package com.rallavik.android.library.chat;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.QueryBuilder;
import com.rallavik.api.model.Chat;
import com.rallavik.api.model.ChatUser;
import com.rallavik.api.model.Group;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the chat for a group
 */
public class GroupJoinRequest extends ApiTask {

    private Listener listener;

    public GroupJoinRequest(Context context, long groupId){
        QueryBuilder builder = new QueryBuilder(Chat.ChatUrls.getGroupChatUrl);
        builder.addParam("group_id", groupId);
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
            // Chat, Group and ChatUser are each null when their key is missing from the reply.
            Chat chat = chatJson!=null?new Chat(chatJson):null;
            JSONObject groupJson = json.optJSONObject("Group");
            Group group = groupJson != null?new Group(groupJson):null;
            JSONObject chatUserJson = json.optJSONObject("ChatUser");
            ChatUser chatUser = chatUserJson!=null?new ChatUser(chatUserJson):null;
            // optBoolean returns false when "joined" is missing or cannot be coerced to a boolean,
            // so a missing flag reads as not joined.
            boolean joined = json.optBoolean("joined");
            listener.onGroupChatLoaded(chat, group, chatUser, joined);
        } catch (JSONException e){
            // Parse failures go through onError and reach the listener as onGroupChatError with
            // the generic code.
            onError(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
        }
    }

    @Override
    protected void onException(Exception e) {
        listener.onGroupChatException(e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        listener.onGroupChatError(errorCode);
    }

    public interface Listener {
        void onGroupChatException(Exception e);
        void onGroupChatError(ErrorCode errorCode);
        void onGroupChatLoaded(Chat chat, Group group, ChatUser chatUser, boolean joined);
    }
}

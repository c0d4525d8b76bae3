/*
 * Sends a ChatUser's string form to the enable-notification URL and reports back through a
 * ChatHistoryListener that is set after construction. A success reply is parsed into a ChatUser
 * for onNotificationsEnabled, and exceptions and server error codes each go to their own listener
 * method.
 */
package com.rallavik.android.library.request.chat;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ChatUser;

public class ChatHistoryRequest extends ApiTask {

    private ChatHistoryListener listener;

    public ChatHistoryRequest(Context context, ChatUser chatUser) {
        // No listener is taken here, so setListener must be called before ApiTask delivers any
        // callback, because all three use the field without a null check.
        super(context, ChatUser.ChatUserUrls.enableNotificationUrl, chatUser.toString());
    }

    public void setListener(ChatHistoryListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String responseString) {
        // The reply is read as the updated ChatUser instead of reusing the one that was sent.
        ChatUser chatUser = new ChatUser(responseString);
        listener.onNotificationsEnabled(chatUser);
    }

    @Override
    protected void onException(Exception e) {
        listener.onEnableNotificationsException(e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        listener.onEnableNotificationsError(errorCode);
    }

    public interface ChatHistoryListener {

        void onNotificationsEnabled(ChatUser chatUser);

        void onEnableNotificationsException(Exception exception);

        void onEnableNotificationsError(ErrorCode errorCode);
    }
}

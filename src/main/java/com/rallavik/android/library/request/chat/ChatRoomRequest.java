/*
 * Sends a ChatUser's string form to the disable-notification URL and reports to a ChatRoomListener
 * that is set after construction. A success reply is parsed into a ChatUser for
 * onNotificationsDisabled, and exceptions and server error codes go to their own listener methods.
 */
package com.rallavik.android.library.request.chat;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ChatUser;

public class ChatRoomRequest extends ApiTask {

    private ChatRoomListener listener;

    public ChatRoomRequest(Context context, ChatUser chatUser) {
        // setListener must be called before the task completes, because every callback uses the
        // listener without a null check.
        super(context, ChatUser.ChatUserUrls.disableNotificationUrl, chatUser.toString());
    }

    public void setListener(ChatRoomListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSuccess(String responseString) {
        // The listener receives the ChatUser parsed from the reply, not the one that was sent.
        ChatUser chatUser = new ChatUser(responseString);
        listener.onNotificationsDisabled(chatUser);
    }

    @Override
    protected void onException(Exception e) {
        listener.onDisableNotificationsException(e);
    }

    @Override
    protected void onError(ErrorCode errorCode) {
        listener.onDisableNotificationsError(errorCode);
    }

    public interface ChatRoomListener {

        void onNotificationsDisabled(ChatUser chatUser);

        void onDisableNotificationsError(ErrorCode errorCode);

        void onDisableNotificationsException(Exception exception);
    }
}

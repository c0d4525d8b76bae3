/*
 * Sends a chat's id as a decimal string body to the chat's opened URL and ignores the outcome,
 * because all three callbacks are empty.
 */
package com.rallavik.android.library.request.chat;

import android.content.Context;

import com.rallavik.android.library.data.ApiTask;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Chat;

public class ChatPingRequest extends ApiTask {

    public ChatPingRequest(Context context, Chat chat) {
        // Concatenating with an empty string turns the id into its decimal text.
        super(context, Chat.ChatUrls.openedUrl, "" + chat.getChatId());
    }

    @Override
    protected void onSuccess(String responseString) {
    }

    @Override
    protected void onException(Exception e) {
    }

    @Override
    protected void onError(ErrorCode errorCode) {
    }
}

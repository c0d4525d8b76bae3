/*
 * Shows a join notice's text and, when the text is tapped, opens the profile of its sender by
 * sender id.
 */
package com.rallavik.android.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallavik.api.model.ChatMessage;
import com.rallavik.android.R;
import com.rallavik.android.screens.base.Navigator;

public class JoinedMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ChatMessage item;

    private TextView messageView;
    public JoinedMessageHolder(View itemView) {
        super(itemView);
        messageView = (TextView) itemView.findViewById(R.id.message);
        messageView.setOnClickListener(this);
    }

    public void bind(ChatMessage message) {
        item = message;
        messageView.setText(message.getMessage());
    }

    @Override
    public void onClick(View v) {
        if (messageView != null &&
                messageView.getId() == v.getId()) {
            // Uses the tapped view's context, since the holder keeps no activity.
            Navigator.openProfileById(v.getContext(), item.getSenderId());
        }
    }
}

/*
 * Backs the conversation RecyclerView with a list of messages kept newest first and laid out in
 * reverse, so the newest appears at the bottom. Messages come in through addAll, addMessage,
 * updateMessage and removeMessage. Duplicates are dropped by server id or local timestamp, and
 * updates and removals match on local timestamp. Each row is one of three view types (own, other
 * or join notice), each with its own layout and holder, and message rows also get the shared
 * resend callback.
 */
package com.rallavik.android.chat;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavik.api.model.ChatMessage;
import com.rallavik.android.R;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.menu.MessageMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private LinearLayoutManager layoutManager;
    private List<ChatMessage> messages;
    private UserSession session;
    private MessageMenu.MessageMenuListener resendCallback;

    public ConversationAdapter(Activity activity) {
        this.activity = activity;
        this.layoutManager = new LinearLayoutManager(activity);
        // Reverse layout puts position 0 at the bottom; with the newest-first sort, that is the
        // latest message.
        this.layoutManager.setReverseLayout(true);

        if (messages == null) {
            messages = new ArrayList<>();
        }

        // The session user's id decides between the own and the other view types.
        session = UserSession.getInstance(activity);
    }

    public void setResendCallback(final MessageMenu.MessageMenuListener resendCallback) {
        this.resendCallback = resendCallback;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Returns element 0, which after a sort is the message with the greatest timestamp; returns
     * null when the list is empty.
     */
    public ChatMessage getFirstMessage() {
        if (messages != null &&
            messages.size() > 0) {
            return messages.get(0);
        }

        return null;
    }

    public void addAll(List<ChatMessage> messages) {
        if (messages != null && messages.size() > 0) {
            for (ChatMessage message: messages) {
                // Each message is added unsorted, then the whole batch is sorted and refreshed
                // once.
                addMessage(message, false);
            }

            sortAndNotify();
        }
    }

    /**
     * Passing false appends without a refresh; addAll relies on this to sort only once.
     */
    public void addMessage(final ChatMessage message, boolean sort) {
        if (!containsMessage(message)) {
            this.messages.add(message);
        }

        // Sorting and refresh happen even when the message was a duplicate and was not added.
        if (sort) {
            sortAndNotify();
        }
    }

    public void updateMessage(final ChatMessage message) {
        for (int i = 0 ; i < messages.size(); i++) {
            // Matched on local timestamp rather than server id; the stored object is replaced by
            // the given one.
            if (messages.get(i).getLocalTimestamp() ==
                message.getLocalTimestamp()) {
                messages.set(i, message);
                break;
            }
        }

        // Sorted and refreshed even when no match was found.
        sortAndNotify();
    }

    public void removeMessage(final ChatMessage message) {
        for (int i = 0 ; i < messages.size(); i++) {
            if (messages.get(i).getLocalTimestamp() ==
                    message.getLocalTimestamp()) {
                // Only the first match is removed.
                messages.remove(i);
                break;
            }
        }

        sortAndNotify();
    }

    // newest first
    private void sortAndNotify() {
        Collections.sort(messages, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage o1, ChatMessage o2) {
                return compareMessages(o1, o2);
            }

            public int compareMessages(final ChatMessage first,
                                       final ChatMessage second) {

                if (first != null && second != null) {
                    // Descending by timestamp: 500 sorts before 300. A null on either side returns
                    // 1.
                    return Long.valueOf(second.getTimestamp()).compareTo(
                            first.getTimestamp());
                }
                else {
                    return 1;
                }
            }
        });

        notifyDataSetChanged();
    }

    public boolean containsMessage(final ChatMessage message) {
        for (ChatMessage m : messages) {
            // A message is a duplicate if its nonzero server id matches, or if a stored nonzero
            // local timestamp matches; e.g. id 0 with local timestamp 42 matches a stored message
            // with local timestamp 42.
            if ((message.getId() != 0 &&
                    m.getId() == message.getId()) ||
                    (m.getLocalTimestamp() != 0 &&
                            m.getLocalTimestamp() == message.getLocalTimestamp())) {

                return true;
            }
        }

        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // Type 0 inflates the own-message layout, 2 the join layout, and any other value the
        // other-message layout.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.holder_chat_me, parent, false);
            return new ChatMessageHolder(activity, view);
        }
        else if (viewType == 2) {
            view = inflater.inflate(R.layout.holder_chat_joined, parent, false);
            return new JoinedMessageHolder(view);
        }
        else {
            view = inflater.inflate(R.layout.holder_chat_other, parent, false);
            return new ChatMessageHolder(activity, view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The two instanceof checks are independent, and each holder class matches only its own
        // branch.
        if (holder instanceof JoinedMessageHolder) {
            ((JoinedMessageHolder)holder).bind(messages.get(position));
        }

        if (holder instanceof ChatMessageHolder) {
            ((ChatMessageHolder)holder).bind(messages.get(position));
            ((ChatMessageHolder)holder).setResendCallback(resendCallback);
        }
    }

    // 0: own message, 1: other's message, 2: join notice
    @Override
    public int getItemViewType(int position) {
        // Join notices are checked first, so their sender is never compared.
        if (messages.get(position).isJoin()) {
            return 2;
        }

        if (messages.get(position).getSender().getId()
                == session.getId()) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}

/*
 * Holds the chat list behind a RecyclerView, keeping at most one entry per chat id and ordering
 * entries by last update, newest first. Data enters through addAll or updateItem, and both re-sort
 * and refresh the whole list, while addItem alone only appends. Each holder it creates reports
 * taps back here, where the chat is marked opened, a ping request is sent and the chat screen is
 * opened.
 */
package com.rallavik.android.chat;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavik.api.model.Chat;
import com.rallavik.android.R;
import com.rallavik.android.library.request.chat.ChatPingRequest;
import com.rallavik.android.screens.base.Navigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter
        implements ChatItemHolder.OnChatClickListener {
    
    private Activity activity;
    /**
     * Changed in place by updateItem and onChatSelected; after any sortAndNotify it is ordered by
     * descending schedule of last update.
     */
    private List<Chat> items;
    private LinearLayoutManager layoutManager;

    public ChatListAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }
    
    public void addAll(List<Chat> chats) {
        // Null or empty input does nothing, not even a refresh.
        if (chats != null && chats.size() > 0) {
            for (Chat chat : chats) {
                addItem(chat);
            }
            
            sortAndNotify();
        }
    }
    
    /**
     * Skips a chat whose id is already present and neither sorts nor notifies, so a chat added
     * this way shows only after a later addAll, updateItem or other notify.
     */
    public void addItem(Chat chat) {
        if (!containsItem(chat)) {
            items.add(chat);
        }
    }

    public void updateItem(Chat chat) {
        for (int i = 0 ; i < items.size(); i++) {
            // Only the last message, the last-update time and the notification flag are copied
            // onto the stored chat; a chat id not in the list is ignored with no refresh.
            if (items.get(i).getChatId() ==
                chat.getChatId()) {
                items.get(i).setLastMessageSent(chat.getLastMessageSent());
                items.get(i).setScheduleOfLastUpdate(chat.getScheduleOfLastUpdate());
                items.get(i).setNotificationEnabled(chat.isNotificationEnabled());
                // Re-sorting here moves an updated chat to the top when its update time is the
                // newest.
                sortAndNotify();
                break;
            }
        }
    }
    
    public boolean containsItem(Chat chat) {
        for (Chat item : items) {
            if (item.getChatId() == chat.getChatId()) {
                return true;
            }
        }
        
        return false;
    }
    
    // most recently updated first
    private void sortAndNotify() {
        Comparator<Chat> comparator =
                new Comparator<Chat>() {

            @Override
            public int compare(Chat lhs, Chat rhs) {
                return compareChats(lhs, rhs);
            }

            public int compareChats(final Chat c1, final Chat c2) {
                // The arguments are swapped to get descending order: times 200 and 100 put 200
                // first.
                return Long.valueOf(c2.getScheduleOfLastUpdate()).compareTo(
                        c1.getScheduleOfLastUpdate());
            }
        };

        Collections.sort(items, comparator);
        notifyDataSetChanged();
    }
    
    /**
     * Uses the parent's context for both inflation and the holder, and registers this adapter as
     * the holder's tap listener.
     */
    public ChatItemHolder createHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(
                parent.getContext()).inflate(
                R.layout.holder_chat, parent, false);

        ChatItemHolder holder = new ChatItemHolder(
                parent.getContext(), view);
        holder.setListener(this);
        return holder;
    }

    @Override
    public void onChatSelected(final Chat chat) {
        // Marks the stored chat opened so its next bind shows it white; only the first id match is
        // changed.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getChatId() == chat.getChatId()) {
                items.get(i).setOpened(true);
                break;
            }
        }

        // The ping request is sent before navigating, and both use the stored activity.
        ChatPingRequest request = new ChatPingRequest(activity, chat);
        request.execute();
        Navigator.openChatForResult(activity, chat.getChatId());
    }

    public void bindHolder(ChatItemHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }

    public LinearLayoutManager getLayoutManager() {
        // Created lazily on the first call and reused afterwards.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(activity);
        }

        return layoutManager;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ChatItemHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}

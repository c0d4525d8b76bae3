/*
 * Renders one chat-list row with a title, the last message, the last-update time, a background
 * that shows read state, a notification icon and an avatar group sized to the member count. The
 * adapter builds it with a context and a row view, sets an OnChatClickListener, then calls bind
 * for each chat it shows. bind hides every avatar group first. It then picks one group into
 * avatarContainer and loads pictures into that same group, so bindAvatars must run before
 * loadAvatars. A tap whitens the row and hands the bound chat to the listener.
 */
package com.rallavik.android.chat;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavik.api.StringUtils;
import com.rallavik.date.HongKongDates;
import com.rallavik.api.model.Chat;
import com.rallavik.api.model.User;
import com.rallavik.android.R;
import com.rallavik.android.library.ImageLoader;
import com.rallavik.android.library.data.UserSession;

import java.util.List;

public class ChatItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    
    private TextView titleView;
    private TextView messageView;
    private TextView scheduleView;
    private View singleAvatarView;
    private View doubleAvatarView;
    private View tripleAvatarView;
    private View quadAvatarView;
    private View moreAvatarView;
    private TextView moreCountView;
    /**
     * Avatar group chosen by the last bindAvatars call; loadAvatars casts it to an ImageView or a
     * ViewGroup depending on the member case.
     */
    private View avatarContainer;
    private LinearLayout backgroundLayout;
    private ImageView notificationIcon;
    private Context context;
    /**
     * Chat from the latest bind; onClick passes this one to the listener, so a recycled row
     * reports its current chat.
     */
    private Chat item;
    private OnChatClickListener listener;
    
    public ChatItemHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        messageView = (TextView) itemView.findViewById(R.id.tv_message);
        scheduleView = (TextView) itemView.findViewById(R.id.tv_schedule);
        singleAvatarView = itemView.findViewById(R.id.iv_single);
        doubleAvatarView = itemView.findViewById(R.id.fl_double);
        tripleAvatarView = itemView.findViewById(R.id.fl_triple);
        quadAvatarView = itemView.findViewById(R.id.fl_quad);
        moreAvatarView = itemView.findViewById(R.id.fl_more);
        moreCountView = (TextView) itemView.findViewById(R.id.tv_more);
        backgroundLayout = (LinearLayout) itemView.findViewById(R.id.ll_background);
        itemView.setOnClickListener(this);
        notificationIcon = (ImageView)itemView.findViewById(R.id.notification);
    }

    public void bind(Chat item) {
        this.item = item;

        // Rows are recycled, so all groups are hidden before one is shown again; otherwise a group
        // from the row's previous chat would stay visible.
        hideAllAvatars();
        bindTitle();
        bindMessage();
        bindSchedule();
        bindAvatars();
        loadAvatars();


        // White is the default for opened chats, and unopened ones switch to the grayish color
        // below; the color is set on every bind so a recycled row never keeps an old state.
        int color = ContextCompat.getColor(context, R.color.white);

        if (!item.isOpened()) {
            // unopened chats get a grayish background
            color = ContextCompat.getColor(context, R.color.grayish_white);
        }
        backgroundLayout.setBackgroundColor(color);
        // The icon is visible only when notifications are disabled for this chat.
        if (this.item.isNotificationEnabled()) {
            notificationIcon.setVisibility(View.GONE);
        } else {
            notificationIcon.setVisibility(View.VISIBLE);
        }
    }
    
    public void setListener(OnChatClickListener listener) {
        this.listener = listener;
    }

    private void bindTitle() {

        titleView.setText(item.getTitle());
    }

    private void bindMessage() {
        // A missing or empty last message falls back to the fixed string resource.
        if (!StringUtils.isEmpty(item.getLastMessageSent())) {
            messageView.setText(item.getLastMessageSent());
        } else {
            messageView.setText(R.string.created_for_your_activity);
        }
    }

    private void bindSchedule() {
        // Shows a time of day when the update was today in Hong Kong time, otherwise month and
        // day.
        long schedule = item.getScheduleOfLastUpdate();
        scheduleView.setText(HongKongDates.formatShortDate(schedule));
    }
    
    private void bindAvatars() {
        List<com.rallavik.api.model.User> members =
                item.getMembers();

        // A chat with a private key always gets the single avatar, whatever its member count.
        if (item.hasPrivateKey()) {
            avatarContainer = singleAvatarView;
        }
        else if (members.size() <= 4) {
            // Zero or one member uses the single view, and two to four use the matching grid; the
            // default branch is not reached because size is at most four here.
            switch (members.size()) {
                case 0:
                case 1:
                    avatarContainer = singleAvatarView;
                    break;
                case 2:
                    avatarContainer = doubleAvatarView;
                    break;
                case 3:
                    avatarContainer = tripleAvatarView;
                    break;
                case 4:
                    avatarContainer = quadAvatarView;
                    break;
                default:
                    break;
            }
        }
        else {
            // Five or more members share the overflow group, e.g. seven members show three
            // pictures and a count.
            avatarContainer = moreAvatarView;
        }
        
        avatarContainer.setVisibility(View.VISIBLE);
    }
    
    private void loadAvatars() {
        List<User> members = item.getMembers();

        if (item.hasPrivateKey()) {
            // show the other member of a private chat
            User user = ((item.getMembers().get(0).getId() !=
                    UserSession.getInstance(context).getId()) ?
                    item.getMembers().get(0) : item.getMembers().get(1));

            // The other member is member 0 unless member 0's id equals the session user's id, in
            // which case it is member 1; the picture loads at size 40 into the single ImageView.
            ImageLoader.loadPicture(
                    context, user, (ImageView)avatarContainer, 40);
        }
        else {
            int membersCount = members.size();

            // With no members the row shows the signed-in user's own picture, fetched by their
            // Facebook id from the session.
            if (membersCount == 0) {
                // only user's avatar
                Long id = UserSession.getInstance(context).getFacebookId();
                ImageLoader.loadFacebookPicture(
                        context, id, (ImageView) avatarContainer, 40);
            }
            else if (membersCount == 1) {
                ImageLoader.loadPicture(
                        context, members.get(0), (ImageView)avatarContainer, 40);
            }
            else if (membersCount >= 2 && membersCount <= 4) {
                // Child i of the grid receives member i, so each grid layout must hold at least as
                // many ImageView children as members, in order.
                for (int i = 0; i < members.size(); i++) {
                    ImageView view = (ImageView)((ViewGroup)avatarContainer).getChildAt(i);
                    ImageLoader.loadPicture(
                            context, members.get(i), view, 25);
                }
            }
            else {
                // Only the first three members get pictures, in the group's first three children;
                // the count text covers the rest.
                for (int i = 0; i < 3; i++) {
                    ImageView view = (ImageView)((ViewGroup)avatarContainer).getChildAt(i);
                    ImageLoader.loadPicture(
                            context, members.get(i), view, 25);
                }
                
                // Number of members without a picture: with 7 members this shows 4.
                moreCountView.setText("" + (members.size() - 3));
            }
        }
    }
    
    private void hideAllAvatars() {
        // A container left from a previous bind is reset to the single view before hiding; the
        // five calls below hide every group regardless.
        if (avatarContainer != null) {
            avatarContainer = singleAvatarView;
            avatarContainer.setVisibility(View.GONE);
        }

        singleAvatarView.setVisibility(View.GONE);
        doubleAvatarView.setVisibility(View.GONE);
        tripleAvatarView.setVisibility(View.GONE);
        quadAvatarView.setVisibility(View.GONE);
        moreAvatarView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The row is whitened here at once because the adapter marks the chat opened without
        // rebinding the row.
        int color = ContextCompat.getColor(context, R.color.white);
        backgroundLayout.setBackgroundColor(color);
        listener.onChatSelected(item);
    }

    /**
     * Implemented by ChatListAdapter, which marks the chat opened, sends a ping and opens the chat
     * screen.
     */
    public interface OnChatClickListener {
        void onChatSelected(Chat chat);
    }
}

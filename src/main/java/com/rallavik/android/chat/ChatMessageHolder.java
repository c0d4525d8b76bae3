/*
 * Binds one chat message row for both the own and the other-person layouts, showing the text, the
 * sender avatar, the send status and a "time by name" line. Layout differences are handled by null
 * checks, since the avatar and status views may be missing. onClick checks three cases one after
 * another: the avatar opens the sender's profile, a failed own message opens a MessageMenu wired
 * to the resend callback, and the text is copied to the clipboard. The adapter calls bind and then
 * setResendCallback; the callback is read only when the menu opens, so that order works.
 */
package com.rallavik.android.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavik.date.HongKongDates;
import com.rallavik.api.model.ChatMessage;
import com.rallavik.api.model.MessageStatus;
import com.rallavik.api.model.User;
import com.rallavik.android.R;
import com.rallavik.android.library.ImageLoader;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.android.menu.MessageMenu;

public class ChatMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ChatMessage message;

    private ImageView avatarView;
    private ImageView statusView;
    /**
     * Sender of the bound message, compared by id with the session user to tell own messages
     * apart.
     */
    private User sender;
    private TextView messageTextView;
    private TextView detailsView;
    private UserSession session;
    private Activity activity;
    /**
     * Handed to MessageMenu when a failed message is tapped.
     */
    private MessageMenu.MessageMenuListener resendCallback;
    /**
     * Kept so onClick can recognise taps on the whole row, which gets a listener only for failed
     * messages.
     */
    private View itemView;

    public ChatMessageHolder(Activity activity, View itemView) {
        super(itemView);

        this.itemView = itemView;
        session = UserSession.getInstance(activity);
        this.activity = activity;
        avatarView = (ImageView)itemView.findViewById(R.id.iv_photo);

        // may be absent from the layout
        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }

        statusView = (ImageView) itemView.findViewById(R.id.iv_message_status);
        messageTextView = (TextView) itemView.findViewById(R.id.tv_chat_message);
        // The text always has a listener, so copying works in every layout.
        messageTextView.setOnClickListener(this);
        detailsView = (TextView)itemView.findViewById(R.id.tv_details);
    }

    public void bind(ChatMessage message) {
        this.message = message;
        this.sender = message.getSender();

        bindAvatar();
        bindStatus();
        messageTextView.setText(message.getMessage());
        // Gives a time for today's messages or month and day otherwise, followed by " by " and the
        // sender's full name.
        String schedule = HongKongDates.formatShortDate(message.getTimestamp());
        String name = message.getSender().getFullName();
        detailsView.setText(schedule + " by " + name);
    }

    public void setResendCallback(final MessageMenu.MessageMenuListener resendCallback) {
        this.resendCallback = resendCallback;
    }

    private void bindAvatar() {
        // Only other people's messages load a picture, at size 40.
        if (sender.getId() != session.getId()) {
            if (avatarView != null) {
                ImageLoader.loadPicture(activity, sender, avatarView, 40);
            }
        }
    }

    private void bindStatus() {
        // Status is shown only for the signed-in user's messages.
        if (sender.getId() == session.getId()) {
            if (statusView != null) {
                // The row listener is cleared on every bind and re-added only for FAILED, so a
                // recycled row stops opening the menu once its message is no longer failed.
                itemView.setOnClickListener(null);

                if (message.getStatus() != null) {
                    // Statuses other than SENDING and FAILED leave the status view as the previous
                    // bind left it.
                    switch (message.getStatus()) {
                        case SENDING:
                            statusView.setVisibility(View.VISIBLE);
                            Drawable sending = activity.getResources()
                                    .getDrawable(R.drawable.message_sending);
                            statusView.setImageDrawable(sending);
                            break;
                        case FAILED:
                            // failed messages can be tapped to resend
                            itemView.setOnClickListener(this);
                            statusView.setVisibility(View.VISIBLE);
                            Drawable failed = activity.getResources()
                                    .getDrawable(R.drawable.message_failed);
                            statusView.setImageDrawable(failed);
                            break;
                        default:
                            break;
                    }
                }
                else {
                    // A null status hides the icon.
                    statusView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Matched by view id rather than identity; the three checks are independent, so each one
        // is tested on every tap.
        if (avatarView != null &&
            avatarView.getId() == v.getId()) {
            Navigator.openProfile(activity, sender);

        }

        // Requires the tap on the row view itself and an own message whose status is still FAILED
        // at tap time.
        if (itemView == v && sender.getId() == session.getId()) {
            if (message.getStatus() != null &&
                message.getStatus() == MessageStatus.FAILED) {

                final MessageMenu menu = new MessageMenu(activity, message);
                menu.setListener(resendCallback);
                menu.show();
            }
        }

        if (messageTextView != null &&
            messageTextView.getId() == v.getId()) {
            ClipboardManager clipboard =
                    (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);

            // Copies the plain message text, then confirms with a toast.
            ClipData clip = ClipData.newPlainText("", message.getMessage());
            clipboard.setPrimaryClip(clip);
            ToastUtils.showMessageRes(activity, R.string.message_copied);
        }
    }
}

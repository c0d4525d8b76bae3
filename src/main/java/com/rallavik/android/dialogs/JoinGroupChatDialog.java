/*
 * Shows a full-screen prompt to join a group chat and sends the join to the server. The caller
 * supplies the group, whose name is displayed, the chat and a listener, and then calls show.
 * Clicking join swaps the button for a progress bar and executes a ChatMessageRequest with this
 * object as its listener. A successful reply is passed to JoinGroupListener and closes the dialog.
 * An exception or server error shows a toast and brings the join button back for another try, and
 * the close icon hands off to the activity's back handling.
 */
package com.rallavik.android.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallavik.api.ErrorCode;
import com.rallavik.date.HongKongDates;
import com.rallavik.api.model.Chat;
import com.rallavik.api.model.ChatMessage;
import com.rallavik.api.model.ChatUser;
import com.rallavik.api.model.Group;
import com.rallavik.android.R;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.request.chat.ChatMessageRequest;
import com.rallavik.android.screens.ChatScreen;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinGroupChatDialog implements View.OnClickListener, ChatMessageRequest.ChatMessageListener {

    private Dialog dialog;
    private ChatScreen activity;
    private Button joinButton;
    private ProgressBar progressBar;
    private ImageView closeButton;
    private Chat chat;
    private Group group;

    private JoinGroupListener listener;

    public JoinGroupChatDialog(final ChatScreen activity) {

        this.activity = activity;

        this.dialog = new Dialog(activity);
        this.dialog.setContentView(R.layout.popup_join_group_chat);
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Views are bound once here, so clicks work before any setter runs.
        bindJoinButton();

        this.progressBar = (ProgressBar) this.dialog.findViewById(R.id.progress);

        bindCloseButton();
    }

    /**
     * This must be set before a join reply arrives, because onChatJoined calls the listener
     * without a null check.
     */
    public void setListener(final JoinGroupListener listener) {

        this.listener = listener;
    }

    public void setGroup(final Group group) {

        this.group = group;

        ((TextView) this.dialog.findViewById(R.id.tv_group)).setText(group.getName());
    }

    public void setChat(final Chat chat) {

        this.chat = chat;
    }

    public void show() {

        // Resetting to the idle state means a dialog shown again starts with the join button
        // visible rather than the spinner.
        showIdleState();

        this.dialog.show();
    }

    private void bindJoinButton() {

        this.joinButton = (Button) this.dialog.findViewById(R.id.join);
        this.joinButton.setOnClickListener(this);
    }

    private void bindCloseButton() {

        this.closeButton = (ImageView) this.dialog.findViewById(R.id.close);
        this.closeButton.setOnClickListener(this);
    }

    /**
     * Idle and loading are mutually exclusive: exactly one of the join button and progress bar is
     * visible at a time.
     */
    private void showIdleState() {

        this.joinButton.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
    }

    private void showLoadingState() {

        this.joinButton.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChatJoined(ChatMessage message, ChatUser chatter) {

        // The listener is told first, and the dialog is dismissed after it returns.
        this.listener.onGroupJoined(message, chatter);

        this.dialog.dismiss();
    }

    @Override
    public void onException(Exception exception) {

        ToastUtils.showException(this.activity, exception);

        // The dialog stays open with the join button restored so the user can try again.
        showIdleState();
    }

    @Override
    public void onServerError(ErrorCode code) {

        ToastUtils.showError(this.activity, code);

        // Like onException, this leaves the dialog open and back in its idle state.
        showIdleState();
    }

    @Override
    public void onClick(View v) {

        // setChat and setGroup must have been called before join is clicked, since both are read
        // while building the request.
        if (this.joinButton != null && this.joinButton.getId() == v.getId()) {

            showLoadingState();

            try {

                // The request body has two keys, ChatUser and Group, each holding that model's
                // toJson output.
                JSONObject serverRequest = new JSONObject();

                // The current user joins the group chat as a regular member
                ChatUser chatter = new ChatUser();
                chatter.setChatId(this.chat.getChatId());
                chatter.setUserId(UserSession.getInstance(this.activity).getId());
                // The last-update stamp is taken from HongKongDates.nowMillis at click time.
                chatter.setScheduleOfLastUpdate(HongKongDates.nowMillis());
                chatter.setAdmin(false);
                chatter.setOpened(false);

                serverRequest.put("ChatUser", chatter.toJson());
                serverRequest.put("Group", this.group.toJson());

                ChatMessageRequest request = new ChatMessageRequest(this.activity, serverRequest);
                request.setListener(this);
                request.execute();

            } catch (JSONException e) {

                ToastUtils.showMessageRes(this.activity, R.string.oops_theres_something_wrong);
            }
        }

        if (this.closeButton != null && this.closeButton.getId() == v.getId()) {

            // Close does not dismiss the dialog itself; it forwards to the activity's back
            // handling.
            this.activity.onBackPressed();
        }
    }

    public interface JoinGroupListener {

        public void onGroupJoined(final ChatMessage message, final ChatUser chatter);
    }
}

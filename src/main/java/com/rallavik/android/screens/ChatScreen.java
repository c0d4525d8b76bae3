/*
 * Shows one conversation. It resolves which chat to open from the launching intent's extras, pages
 * messages in as the user scrolls, sends new ones optimistically, and toggles the chat's
 * notifications from a toolbar icon. The chat-resolution requests report back to
 * onGroupChatLoaded, onChatCreated or onChatLoaded, and the first two hand on to onChatLoaded,
 * which stores chat, registers the screen with NotificationService and requests the first message
 * page. Paging state (pageOffset, noMoreMessages, loadTask) is shared between that call and the
 * scroll listener. On leaving, a newer first message is returned to the caller as an updated
 * "Chat" extra.
 */
package com.rallavik.android.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.chat.ConversationAdapter;
import com.rallavik.android.library.FieldUtils;
import com.rallavik.android.library.LoadingDialog;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.chat.ChatByIdRequest;
import com.rallavik.android.library.chat.CreateChatRequest;
import com.rallavik.android.library.chat.GroupJoinRequest;
import com.rallavik.android.library.chat.PostChatRequest;
import com.rallavik.android.library.message.ChatMessageListRequest;
import com.rallavik.android.library.message.ChatMessageRequest;
import com.rallavik.android.library.message.IncomingMessageRequest;
import com.rallavik.android.library.message.SendMessageRequest;
import com.rallavik.android.library.request.chat.ChatHistoryRequest;
import com.rallavik.android.library.request.chat.ChatRoomRequest;
import com.rallavik.android.library.internet.InternetUtils;
import com.rallavik.android.notifications.NotificationService;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.android.util.ProgressTint;
import com.rallavik.android.dialogs.DisableChatDialog;
import com.rallavik.android.dialogs.JoinGroupChatDialog;
import com.rallavik.android.menu.MessageMenu;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.StringUtils;
import com.rallavik.date.HongKongDates;
import com.rallavik.api.model.Chat;
import com.rallavik.api.model.ChatMessage;
import com.rallavik.api.model.ChatUser;
import com.rallavik.api.model.Group;
import com.rallavik.api.model.MessageStatus;
import com.rallavik.api.model.User;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatScreen extends ToolbarScreen implements TextWatcher,
        View.OnClickListener, MessageMenu.MessageMenuListener,
        DisableChatDialog.DisableChatListener, JoinGroupChatDialog.JoinGroupListener,
        ChatByIdRequest.Listener, GroupJoinRequest.Listener, PostChatRequest.Listener,
        CreateChatRequest.Listener, ChatMessageRequest.Listener, ChatMessageListRequest.Listener,
        SendMessageRequest.Listener, IncomingMessageRequest.Listener,
        ChatRoomRequest.ChatRoomListener, ChatHistoryRequest.ChatHistoryListener,
        ToolbarScreen.ToolbarClickListener {

    private UserSession currentUser;
    // messages
    private RecyclerView messageList;
    private ConversationAdapter messageAdapter;
    private EditText messageInput;
    private TextView newMessageView;
    private ImageView sendButton;
    private LoadingDialog progressDialog;
    private FrameLayout loaderView;
    /**
     * Running sum of scroll dy since the last return to the list start. A negative value means the
     * user has scrolled away, so incoming messages raise the badge.
     */
    private int scrollOffset = 0;
    /**
     * Number of messages received while scrolled away. It picks the singular or plural badge text.
     */
    private int newMessageCount = 0;
    // loader
    private int totalCount;
    private int lastVisibleItem;
    private boolean noMoreMessages;
    private int pageOffset;
    private ChatMessageListRequest loadTask;
    private LinearLayout emptyView;
    // data
    private User userRef;
    private Chat chat;
    private Group group;
    /**
     * Notification settings for the current user in this chat. They are set only by
     * updateNotificationIcon, and the toolbar button does nothing while this is null.
     */
    private ChatUser chatInfo;

    //------------------------------------------------------------------------------
    // Chat details and messages
    //------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_chat);

        currentUser = UserSession.getInstance(this);

        // chat details
        messageInput = (EditText) findViewById(R.id.et_message);
        messageInput.addTextChangedListener(this);
        newMessageView = (TextView) findViewById(R.id.tv_new_message);
        newMessageView.setOnClickListener(this);
        sendButton = (ImageView) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        emptyView = (LinearLayout) findViewById(R.id.ll_no_messages_yet);

        // The loader and dialog must exist before reload(), since loadChat() immediately shows
        // progressDialog.
        setupLoader();
        reload();
    }

    private void setupLoader() {
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(R.string.fetching_chat);
        progressDialog.setCancelable(true);

        loaderView = (FrameLayout) findViewById(R.id.loader);
        ProgressBar progressBar = (ProgressBar) loaderView.findViewById(R.id.progress_bar);
        ProgressTint.setProgressTint(this, R.color.white, progressBar);
    }

    @Override
    protected void reload() {
        // Paging restarts from the first page, and a previous "no more messages" result is
        // forgotten.
        pageOffset = 0;
        noMoreMessages = false;

        loadChat();

        // loadChat() only starts a request, and the message list and its adapter are built right
        // after it here.
        setupMessageList();
    }

    //------------------------------------------------------------------------------
    // chat init
    //------------------------------------------------------------------------------

    public long getChatId() {
        // 0 means no chat is resolved yet, and loadMoreMessages() relies on that to stay idle.
        long result = 0;
        if (chat != null) {
            result = chat.getChatId();
        }
        return result;
    }

    private void loadChat() {
        progressDialog.show();

        // is group chat
        String groupId = getIntent().getStringExtra("group_id");
        // Extras are checked in a fixed priority: group_id, then post_id, then chat_id, then a
        // serialized User, then user_id. The first one present wins, and with none the screen
        // closes with a toast. The string ids go through Long.parseLong, which throws
        // NumberFormatException on non-numeric text.
        if (!StringUtils.isEmpty(groupId)) {
            long id = Long.parseLong(groupId);
            GroupJoinRequest request = new GroupJoinRequest(this, id);
            request.setListener(this);
            request.execute();
        } else {
            // load by post id
            long id = getIntent().getLongExtra("post_id", 0);
            if (id != 0) {
                PostChatRequest request = new PostChatRequest(this, id);
                request.setListener(this);
                request.execute();
            } else {

                // load by id
                String chatId = getIntent().getStringExtra("chat_id");
                if (!StringUtils.isEmpty(chatId)) {
                    new ChatByIdRequest(this, Long.parseLong(chatId), this).execute();
                } else {
                    // create or initiate chat
                    String json = getIntent().getStringExtra("User");
                    if (!StringUtils.isEmpty(json)) {
                        userRef = new User(json);
                        // The title is known from the passed user before any request returns, so
                        // it shows while the chat is being created.
                        setToolbarTitle(userRef.getFullName());
                        CreateChatRequest request = new CreateChatRequest(
                                this, userRef.getId(), false);
                        request.setListener(this);
                        request.execute();
                    } else {
                        id = getIntent().getLongExtra("user_id", 0);
                        if (id != 0) {
                            CreateChatRequest request = new CreateChatRequest(this, id, true);
                            request.setListener(this);
                            request.execute();
                        } else {
                            finish();
                            ToastUtils.showMessageRes(this, R.string.oops_theres_something_wrong);
                        }
                    }
                }
            }
        }
    }

    private void setupMessageList() {
        messageAdapter = new ConversationAdapter(this);
        messageAdapter.setResendCallback(this);

        messageList = (RecyclerView) findViewById(R.id.rv_messages);
        messageList.setLayoutManager(messageAdapter.getLayoutManager());
        messageList.setAdapter(messageAdapter);

        messageList.clearOnScrollListeners();
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalCount = messageAdapter.getLayoutManager().getItemCount();
                lastVisibleItem = messageAdapter.getLayoutManager().findLastVisibleItemPosition();
                // Same prefetch rule as the chat list: with 40 items and the last visible position
                // at 30, 40 <= 40 requests the next page.
                if (totalCount <= (lastVisibleItem + 10)) {
                    loadMoreMessages();
                }

                scrollOffset += dy;
                // Scrolling by -300 and then +300 brings the sum back to 0, which hides the badge
                // and clears its count.
                if (scrollOffset == 0) {
                    newMessageView.setVisibility(View.GONE);
                    newMessageCount = 0;
                }
            }
        });
    }

    public void loadMessageById(long id) {
        ChatMessageRequest request = new ChatMessageRequest(this, id);
        request.setListener(this);
        request.execute();
    }

    @Override
    public void onGroupChatLoaded(Chat chat, Group group, ChatUser chatUser, boolean isJoined) {
        // onChatLoaded runs first and may set the chat's title, and the group name set afterwards
        // wins.
        onChatLoaded(chat, chatUser);
        this.group = group;
        setToolbarTitle(group.getName());
        // A user who is not yet a member is offered the join dialog. The chat still loads and
        // shows behind it.
        if (!isJoined) {
            JoinGroupChatDialog joinChatDialog = new JoinGroupChatDialog(this);
            joinChatDialog.setListener(this);
            joinChatDialog.setChat(chat);
            joinChatDialog.setGroup(group);
            joinChatDialog.show();
        }
    }

    @Override
    public void onGroupChatException(Exception e) {
        progressDialog.dismiss();
        ToastUtils.showError(this, ErrorCode.OOPS_THERES_SOMETHING_WRONG);
    }

    @Override
    public void onGroupChatError(ErrorCode errorCode) {
        progressDialog.dismiss();
        ToastUtils.showError(this, ErrorCode.OOPS_THERES_SOMETHING_WRONG);
    }

    @Override
    public void onGroupJoined(ChatMessage chatMessage, ChatUser chatUser) {
        // The join message is added with the same flag used for new and sent messages, and it
        // hides the empty state.
        messageAdapter.addMessage(chatMessage, true);
        emptyView.setVisibility(View.GONE);
        updateNotificationIcon(chatUser);
    }

    private void updateNotificationIcon(ChatUser chatUser) {
        // A null chatUser leaves both chatInfo and the icon unchanged. Otherwise the icon and the
        // chat's own flag follow chatUser, which needs chat to be assigned already.
        if (chatUser != null) {
            chatInfo = chatUser;
            if (chatUser.isNotificationEnabled()) {
                setToolbarIconButton(R.drawable.notification_white_enabled, this);
            } else {
                setToolbarIconButton(R.drawable.notification_white_disabled, this);
            }
            chat.setNotificationEnabled(chatUser.isNotificationEnabled());
        }
    }

    /**
     * Failures of a single-message fetch are ignored, and nothing is shown to the user.
     */
    @Override
    public void onMessageLoadException(Exception e) {
    }

    @Override
    public void onMessageLoadError(ErrorCode errorCode) {
    }

    //------------------------------------------------------------------------------
    // disable notifications
    //------------------------------------------------------------------------------

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The send icon shows as active whenever the input holds at least one character.
        if (messageInput.length() > 0) {
            sendButton.setImageDrawable(getResources().getDrawable(R.drawable.send_active));
        } else {
            sendButton.setImageDrawable(getResources().getDrawable(R.drawable.send_inactive));
        }
    }

    @Override
    public void onToolbarButtonClick() {
        // Nothing happens until the chat's user settings are known or while offline.
        if (chatInfo != null && InternetUtils.isConnected(this)) {
            // Disabling asks for confirmation through a dialog. Enabling happens immediately, with
            // ChatHistoryRequest reporting success via onNotificationsEnabled.
            if (chatInfo.isNotificationEnabled()) {
                DisableChatDialog dialog = new DisableChatDialog(this);
                dialog.setListener(this);

                // set title
                if (userRef != null) {
                    dialog.setTitle(userRef.getFullName());
                } else if (group != null) {
                    dialog.setTitle(group.getName());
                } else if (chat != null) {
                    dialog.setTitle(chat.getTitle());
                }

                dialog.show();
            } else {
                // enable notifications
                showProgressBar();

                ChatHistoryRequest request = new ChatHistoryRequest(this, chatInfo);
                request.setListener(this);
                request.execute();
            }
        }
    }

    @Override
    public void onNotificationsEnabled(ChatUser chatUser) {
        hideProgressBar();

        updateNotificationIcon(chatUser);

        ToastUtils.showMessageRes(this, R.string.notifications_for_this_chat_is_now_enabled);
    }

    @Override
    public void onEnableNotificationsException(Exception e) {
        hideProgressBar();

        ToastUtils.showError(this, ErrorCode.OOPS_THERES_SOMETHING_WRONG);
    }

    @Override
    public void onEnableNotificationsError(ErrorCode errorCode) {
        hideProgressBar();

        ToastUtils.showError(this, ErrorCode.OOPS_THERES_SOMETHING_WRONG);
    }

    @Override
    public void onDisableConfirmed() {
        showProgressBar();

        // ChatRoomRequest performs the disable, and onNotificationsDisabled confirms it.
        ChatRoomRequest request = new ChatRoomRequest(this, chatInfo);
        request.setListener(this);
        request.execute();
    }

    @Override
    public void onNotificationsDisabled(ChatUser chatUser) {
        // Success returns fresh settings, so the icon and chatInfo are rebuilt from them rather
        // than simply flipped.
        hideProgressBar();

        updateNotificationIcon(chatUser);

        ToastUtils.showMessageRes(this, R.string.you_disabled_the_notifications_for_this_chat);
    }

    @Override
    public void onDisableNotificationsException(Exception e) {
        hideProgressBar();

        ToastUtils.showError(this, ErrorCode.OOPS_THERES_SOMETHING_WRONG);
    }

    @Override
    public void onDisableNotificationsError(ErrorCode errorCode) {
        hideProgressBar();

        ToastUtils.showError(this, ErrorCode.OOPS_THERES_SOMETHING_WRONG);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed() finishes the activity.
        returnUpdatedChat();

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow leaves the screen too, so it reports the same update as back.
            returnUpdatedChat();
        }

        return super.onOptionsItemSelected(item);
    }

    private void returnUpdatedChat() {
        // update chat data
        ChatMessage message = messageAdapter.getFirstMessage();
        if (message != null && chat != null) {
            if (chat.getScheduleOfLastUpdate() < message.getTimestamp()) {
                chat.setLastMessageSent(message.getMessage());
                chat.setScheduleOfLastUpdate(message.getTimestamp());

                Intent intent = new Intent();
                intent.putExtra("Chat", chat.toString());
                setResult(Activity.RESULT_OK, intent);
            }
        }
    }

    //------------------------------------------------------------------------------
    // notifications
    //------------------------------------------------------------------------------

    @Override
    protected void onResume() {
        super.onResume();

        // Registration waits for a resolved chat. If the chat arrives after resume, onChatLoaded
        // registers instead.
        if (chat != null) {
            NotificationService.setChatScreen(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared both on pause and on destroy, so the service never holds this screen while it is
        // in the background.
        NotificationService.setChatScreen(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        NotificationService.setChatScreen(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // no implementation
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // no implementation
    }

    //------------------------------------------------------------------------------
    // send and delete messages
    //------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // Handles taps on the toolbar view owned by the base screen before the checks below.
        super.onClick(v);
        // A tap sends only once the chat, or the user a new chat goes to, is known.
        if (v.getId() == R.id.btn_send && (chat != null || userRef != null) &&
                !FieldUtils.isEmpty(messageInput) && InternetUtils.checkConnection(this)) {
            ChatMessage message = new ChatMessage();
            message.setSenderId(currentUser.getId());
            message.setMessage(messageInput.getText().toString());
            sendMessage(message);
        }
        if (v.getId() == R.id.tv_new_message) {
            newMessageView.setVisibility(View.GONE);
            // Jumping to position 0 returns to the list start, so the scroll sum restarts at 0.
            messageList.scrollToPosition(0);
            scrollOffset = 0;
        }
    }

    private void sendMessage(ChatMessage message) {
        // time serves both as the local timestamp and as the request's setLocalTimestamp value.
        long time = HongKongDates.nowMillis();

        // The message is stamped as SENDING and shown at once. The request callbacks later pass it
        // to messageAdapter.updateMessage.
        message.setSender(currentUser.toUserInfo());
        message.setStatus(MessageStatus.SENDING);
        message.setTimestamp(HongKongDates.nowMillis());
        message.setLocalTimestamp(time);

        // send message
        if (chat != null) {
            message.setChatId(getChatId());
            SendMessageRequest request = new SendMessageRequest(this, message, this);
            request.setLocalTimestamp(time);
            request.execute();
        } else {
            try {
                JSONObject json = message.toJson();
                json.put("user_one_id", currentUser.getId());
                json.put("user_two_id", userRef.getId());

                IncomingMessageRequest request = new IncomingMessageRequest(this, json);
                request.setLocalTimestamp(time);
                // The request holds this same instance, so its callbacks hand back the object
                // already in the adapter.
                request.setMessage(message); // injecting instance
                request.setListener(this);
                request.execute();
            } catch (JSONException e) {
            }
        }

        // The input is cleared and the message listed whichever request was chosen.
        messageInput.setText("");
        messageAdapter.addMessage(message, true);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onMessageSent(ChatMessage message, ChatUser chatUser) {
        messageAdapter.updateMessage(message);
        updateNotificationIcon(chatUser);
    }

    @Override
    public void onSendFailure(ChatMessage message, Exception e) {
        ToastUtils.showException(this, e);
        messageAdapter.updateMessage(message);
    }

    @Override
    public void onSendError(ChatMessage message, ErrorCode error) {
        ToastUtils.showError(this, error);
        messageAdapter.updateMessage(message);
    }

    @Override
    public void onFirstMessageSent(Chat chat, ChatUser chatUser, ChatMessage message) {
        // Storing the new chat here routes later sends through SendMessageRequest, and
        // onMessageSent then updates the pending message.
        onChatLoaded(chat, chatUser);
        onMessageSent(message, chatUser);
    }

    @Override
    public void onFirstMessageFailure(ChatMessage message, Exception e) {
        ToastUtils.showException(this, e);
        messageAdapter.updateMessage(message);
    }

    @Override
    public void onFirstMessageError(ChatMessage message, ErrorCode error) {
        ToastUtils.showError(this, error);
        messageAdapter.updateMessage(message);
    }

    @Override
    public void onResend(ChatMessage message) {
        // A failed message is stamped again with new timestamps and goes through the same send
        // path.
        sendMessage(message);
    }

    @Override
    public void onDelete(ChatMessage message) {
        messageAdapter.removeMessage(message);
    }

    //------------------------------------------------------------------------------
    // load new messages
    //------------------------------------------------------------------------------

    @Override
    public void onChatLoaded(Chat chat, ChatUser chatUser) {
        progressDialog.dismiss();

        // Registration happens here as well as in onResume, because the chat may resolve after the
        // screen resumed.
        NotificationService.setChatScreen(this);

        this.chat = chat;

        // set title
        if (chat != null && !StringUtils.isEmpty(chat.getTitle())) {
            setToolbarTitle(chat.getTitle());
        }

        // set notification icon
        updateNotificationIcon(chatUser);

        // check for existing chat
        if (chat == null) {
            emptyView.setVisibility(View.VISIBLE);
        }

        loadMoreMessages();
    }

    @Override
    public void onChatCreated(Chat chat, ChatUser chatUser, User user) {
        // The user from the response fills in userRef, for example when only a user_id was passed.
        // A non-empty chat title set in onChatLoaded then replaces this name.
        if (user != null) {
            userRef = user;
            setToolbarTitle(user.getFullName());
        }

        onChatLoaded(chat, chatUser);
    }

    @Override
    public void onMessageLoaded(ChatMessage chatMessage) {
        messageAdapter.addMessage(chatMessage, true);

        // The badge shows only when the user has scrolled away from the list start.
        showNewMessageBadge();
    }

    private void showNewMessageBadge() {
        if (scrollOffset < 0) {
            newMessageCount++;

            // The first unseen message gets the singular text, and the second and later ones the
            // plural.
            if (newMessageCount == 1) {
                newMessageView.setText(R.string.new_message);
            } else {
                newMessageView.setText(R.string.new_messages);
            }

            newMessageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMessagesLoaded(List<ChatMessage> chatMessages) {
        loaderView.setVisibility(View.GONE);

        // The offset advances by 10 per page regardless of how many messages arrived, so after
        // three pages it is 30.
        pageOffset += 10;
        messageAdapter.addAll(chatMessages);

        if (messageAdapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessageListException(Exception e) {
        loaderView.setVisibility(View.GONE);

        ToastUtils.showException(this, e);
    }

    @Override
    public void onMessageListError(ErrorCode errorCode) {
        // Reaching the end stops further page requests until reload(). The empty state shows only
        // if the adapter holds nothing.
        if (errorCode.getCode() == ErrorCode.NO_MORE_MESSAGES.getCode()) {
            noMoreMessages = true;   // disable loader request
            if (messageAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            ToastUtils.showError(this, errorCode);
        }

        loaderView.setVisibility(View.GONE);
    }

    @Override
    public void onError(ErrorCode error) {
        // Failures of chat resolution close the fetch dialog and report the error as received.
        progressDialog.dismiss();
        ToastUtils.showError(this, error);
    }

    @Override
    public void onException(Exception e) {
        progressDialog.dismiss();
        ToastUtils.showException(this, e);
    }

    private void loadMoreMessages() {
        // Requires an idle loader, more pages available, and a resolved chat id.
        if (isLoaderIdle() && !noMoreMessages && getChatId() != 0) {
            loaderView.setVisibility(View.VISIBLE);

            loadTask = new ChatMessageListRequest(this, getChatId(), pageOffset, this);
            loadTask.execute();
        }
    }

    private boolean isLoaderIdle() {
        return this.loadTask == null || (this.loadTask != null &&
                this.loadTask.getStatus() == AsyncTask.Status.FINISHED);
    }
}

/*
 * Drives the chat list, conversations, dailies, notifications, the quote of the day and push
 * handling under Robolectric against a running backend server. Each test creates users, posts and
 * messages on the server through static helpers that use AppTest's call and json or a direct
 * OkHttp multipart request. It then logs in, builds the screen and polls with waitFor, because
 * screens load asynchronously. laidOut and row lay RecyclerViews out at a fixed size so rows get
 * bound and can be read. nextMillis separates creation times so newest-first order is fixed.
 * restartWith swaps the server's data file so dailies and quotes can be preloaded.
 */
package com.rallavik.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.rallavik.android.AppTest;
import com.rallavik.android.R;
import com.rallavik.android.notifications.NotificationService;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.Chat;
import com.rallavik.api.model.User;
import com.rallavik.date.HongKongDates;
import com.rallavik.server.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Chat list, conversations, chat notifications, joining a group chat, notifications, daily
 * messages, the quote of the day and push messages.
 */
public class MessagingTest extends AppTest {

    /**
     * One hour in milliseconds, used to space daily and quote timestamps.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * A RecyclerView only creates rows after measure and layout. A fixed 480×800 frame makes that
     * happen without a window, and every call lays out again so adapter changes and scrolls take
     * effect.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Scrolls the position into view and lays out again, because findViewHolderForAdapterPosition
     * only finds rows that are laid out.
     */
    static View row(RecyclerView list, int position) {
        laidOut(list).scrollToPosition(position);
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Expects a plain ColorDrawable background and throws ClassCastException for any other
     * drawable.
     */
    static int background(View view, int id) {
        return ((ColorDrawable) view.findViewById(id).getBackground()).getColor();
    }

    static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    /**
     * Robolectric records the resource id an ImageView's drawable was made from, so tests compare
     * drawable resource ids instead of images.
     */
    static int drawable(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Gives the component's short class name, plus a space and the value of the first named extra
     * if one is given. For example, started(screen, "group_id") gives ".screens.ChatScreen 44".
     */
    static String started(Activity screen, String... extra) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent.getComponent().getShortClassName()
                + (extra.length > 0 ? " " + intent.getExtras().get(extra[0]) : "");
    }

    /** Spins until the clock moves on, so records made next get a later time. */
    static void nextMillis() {
        // Busy-waits, yielding the thread, until the millisecond changes.
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() == now) {
            Thread.yield();
        }
    }

    /**
     * Waits for a fresh millisecond first so each message is strictly later than the one before.
     * The answer holds "Chat" and "ChatMessage" objects, which the tests read.
     */
    static JSONObject send(User from, User to, String message) throws IOException {
        nextMillis();
        return json(call("/chat/send-message-and-create-chat", from.getId(), new JSONObject()
                .put("message", message).put("user_one_id", from.getId()).put("user_two_id", to.getId())
                .toString()));
    }

    /**
     * Some endpoints, such as group creation, take form data instead of a JSON body. The user id
     * goes in the X-User-Id header, and try-with-resources closes the response.
     */
    static JSONObject multipart(String path, User user, String name, String value) throws IOException {
        okhttp3.Request request = new okhttp3.Request.Builder().url(BASE_URL + path)
                .header("X-User-Id", String.valueOf(user.getId()))
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart(name, value).build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return json(response.body().string());
        }
    }

    /**
     * The post starts one day from now and ends two hours after that, so it is still upcoming
     * while the test runs.
     */
    static long createPost(User creator, String title) throws IOException {
        ActivityPost post = new ActivityPost();
        post.setTitle(title);
        post.setStartSchedule(System.currentTimeMillis() + 86_400_000L);
        post.setEndSchedule(post.getStartSchedule() + 7_200_000L);
        return savePost(creator, post, null).getId();
    }

    static void join(User user, long postId) throws IOException {
        call("/join", user.getId(), new JSONObject().put("post_id", postId).toString());
    }

    /**
     * Long values become long extras and anything else becomes a string. So chat_id and group_id
     * arrive as strings, post_id and user_id as longs, and a User as its toString text.
     */
    static ChatScreen openChat(String extra, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatScreen.class);
        if (value instanceof Long) {
            intent.putExtra(extra, (Long) value);
        } else {
            intent.putExtra(extra, String.valueOf(value));
        }
        return Robolectric.buildActivity(ChatScreen.class, intent).setup().get();
    }

    /**
     * Looks up the private chat between the two users, passing the recipient as user_one_id and
     * the caller as user_two_id. The test compares the id against the chat the screen opened.
     */
    static long privateChat(User from, User to) {
        return json(get("/chat/get-private-chat?user_one_id=" + to.getId() + "&user_two_id=" + from.getId()
                + "&add_recipient=true", from)).getJSONObject("Chat").getLong("id");
    }

    /**
     * key picks one object out of the chat answer. Tests use "Chat" for the chat itself and
     * "ChatUser" for the viewer's settings in it.
     */
    static JSONObject serverChat(User viewer, long chatId, String key) {
        return json(get("/chat/get?id=" + chatId, viewer)).getJSONObject(key);
    }

    /**
     * Sets the message field and taps send, as a user would.
     */
    static void type(Activity screen, String message) {
        ((EditText) screen.findViewById(R.id.et_message)).setText(message);
        screen.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void chatListShowsChatsNewestFirstInPagesAndOpensOne() throws Exception {
        User me = createUser("Ann", "Lee");
        // Crowd gets five joiners and each of the nine solo posts is created a millisecond apart,
        // so every post chat has its own time and Bob's message is the newest.
        long crowd = createPost(me, "Crowd");
        for (int i = 1; i <= 5; i++) {
            join(createUser("U" + i, "X"), crowd);
        }
        for (int i = 1; i <= 9; i++) {
            nextMillis();
            createPost(me, "Alone " + i);
        }
        JSONObject bobChat = send(createUser("Bob", "Chan"), me, "Hi Ann").getJSONObject("Chat");
        logIn(me);

        ChatHomeScreen screen = Robolectric.buildActivity(ChatHomeScreen.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_chats);
        // 11 rows are the nine solo post chats, the crowd chat and Bob's private chat. Waiting for
        // all of them checks that later pages load too.
        waitFor(() -> laidOut(list).getAdapter().getItemCount() == 11);
        View first = row(list, 0);
        assertEquals("Bob Chan", text(first, R.id.tv_title));
        assertEquals("Hi Ann", text(first, R.id.tv_message));
        assertEquals(HongKongDates.formatShortDate(bobChat.getLong("schedule_of_last_update")),
                text(first, R.id.tv_schedule));
        // Bob's private chat is unopened, so it shows the grayish-white background. The post chats
        // show white.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_single).getVisibility());
        assertEquals(color(R.color.grayish_white), background(first, R.id.ll_background));
        assertEquals("Alone 9", text(row(list, 1), R.id.tv_title));
        assertEquals("Created for your activity", text(row(list, 1), R.id.tv_message));
        assertEquals(color(R.color.white), background(row(list, 1), R.id.ll_background));
        assertEquals("Crowd", text(row(list, 10), R.id.tv_title));
        assertEquals(View.VISIBLE, row(list, 10).findViewById(R.id.fl_more).getVisibility());
        assertEquals("2", text(row(list, 10), R.id.tv_more));

        // Opening a row starts ChatScreen for result with the chat id as a string. The server then
        // records the chat as opened, and the row turns white.
        row(list, 0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChatScreen.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(bobChat.getString("id"), opened.intent.getStringExtra("chat_id"));
        waitFor(() -> serverChat(me, bobChat.getLong("id"), "Chat").getBoolean("opened"));
        assertEquals(color(R.color.white), background(row(list, 0), R.id.ll_background));

        // ChatScreen hands back the crowd's chat with a newer message: that row changes and moves up
        Chat updated = new Chat(json(get("/chat/get-post-chat?post_id=" + crowd, me)).getJSONObject("Chat"));
        updated.setLastMessageSent("See you");
        updated.setScheduleOfLastUpdate(System.currentTimeMillis() + 1000);
        // The returned Chat JSON has a later update time, so its row takes the new message and
        // moves to the top.
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK,
                new Intent().putExtra("Chat", updated.toString()));
        waitFor(() -> true);
        assertEquals("Crowd", text(row(list, 0), R.id.tv_title));
        assertEquals("See you", text(row(list, 0), R.id.tv_message));
    }

    @Test
    public void chatListDailiesAndNotificationsRefreshedWhileAPageLoadsShowEveryPage() throws Exception {
        JSONArray dailies = new JSONArray();
        for (int i = 1; i <= 15; i++) {
            // Fifteen dailies, one hour apart, counted from the epoch.
            dailies.put(new JSONObject().put("title", "D" + i).put("message", "M").put("type", 0).put("timestamp", i * HOUR));
        }
        restartWith(new JSONObject().put("dailies", dailies).toString());
        User me = createUser("Ann", "Lee");
        send(createUser("Bob", "Chan"), me, "Hi");
        logIn(me);
        // The screen is built through startedWithAnswersPending so the onRefresh that follows
        // overlaps its first load. The list must still end with exactly the two chats.
        ChatHomeScreen chats = startedWithAnswersPending(() -> Robolectric.buildActivity(ChatHomeScreen.class).setup().get());
        send(createUser("Cat", "Wong"), me, "Hello");
        chats.onRefresh();
        // Bob's and Cat's chats. Cat's was sent after the screen was built, so only the refresh
        // could bring it in.
        waitFor(() -> chats.<RecyclerView>findViewById(R.id.rv_chats).getAdapter().getItemCount() == 2);

        DailyScreen daily = startedWithAnswersPending(() -> Robolectric.buildActivity(DailyScreen.class).setup().get());
        daily.onRefresh();
        waitFor(() -> laidOut(daily.findViewById(R.id.rv_dailies)).getAdapter().getItemCount() == 15);

        User bob = createUser("Bob", "Ray");
        // Each join on one of my posts creates one notification for me, 15 in all, which needs
        // more than one page.
        for (int i = 0; i < 15; i++) {
            join(bob, createPost(me, "Walk " + i));
        }
        NotificationScreen notes = startedWithAnswersPending(() -> Robolectric.buildActivity(NotificationScreen.class).setup().get());
        notes.onRefresh();
        waitFor(() -> laidOut(notes.findViewById(R.id.rv_notifications)).getAdapter().getItemCount() == 15);
    }

    @Test
    public void conversationPagesMessagesShowsNewOnesAndSendsOneAndHandsTheChatBack() throws Exception {
        User me = createUser("Ann", "Lee");
        User bob = createUser("Bob", "Chan");
        long chatId = send(bob, me, "m1").getJSONObject("Chat").getLong("id");
        // 25 messages in total, m1 to m25, each strictly later than the last.
        for (int i = 2; i <= 25; i++) {
            send(bob, me, "m" + i);
        }
        logIn(me);
        ChatScreen screen = openChat("chat_id", "" + chatId);
        RecyclerView list = screen.findViewById(R.id.rv_messages);
        waitFor(() -> list.getAdapter().getItemCount() >= 10);
        assertEquals("Bob Chan", text(screen, R.id.tv_toolbar_header));
        // The newest message is at adapter position 0 but drawn below position 1, so the list runs
        // bottom-up with the newest at the bottom.
        assertEquals("m25", text(row(list, 0), R.id.tv_chat_message));
        assertTrue(row(list, 0).getTop() > row(list, 1).getTop());
        // scrolled up to older messages: the rest of the pages load
        waitFor(() -> {
            laidOut(list).scrollBy(0, -300);
            return list.getAdapter().getItemCount() == 25;
        });

        // a message pushed for this chat while scrolled up: no notification, the badge shows
        long messageId = send(bob, me, "Still there?").getJSONObject("ChatMessage").getLong("id");
        // A push for the open chat, tagged with its chat id, is added to the list. No system
        // notification is posted for it.
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(
                push("CHAT", "chat_" + chatId, "chat_id", "" + chatId, "id", "" + messageId));
        waitFor(() -> list.getAdapter().getItemCount() == 26);
        TextView badge = screen.findViewById(R.id.tv_new_message);
        assertEquals("New message", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(0, notifications().size());
        // Tapping the badge hides it and brings the newest message into view.
        badge.performClick();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("Still there?", text(row(list, 0), R.id.tv_chat_message));

        // The sent message shows at once at position 0 with the sending icon. The icon hides once
        // the server has accepted it.
        type(screen, "Hello Bob");
        assertEquals("Hello Bob", text(row(list, 0), R.id.tv_chat_message));
        assertEquals(R.drawable.message_sending, drawable(row(list, 0), R.id.iv_message_status));
        waitFor(() -> row(list, 0).findViewById(R.id.iv_message_status).getVisibility() == View.GONE);
        assertEquals("Hello Bob", serverChat(me, chatId, "Chat").getString("last_message_sent"));

        // Tapping a message's text copies it to the clipboard and confirms with a toast.
        row(list, 0).findViewById(R.id.tv_chat_message).performClick();
        assertEquals("Hello Bob", ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Message copied", ShadowToast.getTextOfLatestToast());

        // Back returns RESULT_OK with the chat as JSON in the "Chat" extra, which is how the chat
        // list updates its row.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Hello Bob", new Chat(shadowOf(screen).getResultIntent().getStringExtra("Chat"))
                .getLastMessageSent());
    }

    @Test
    public void conversationOpensByPostUserIdOrUserAndTheFirstMessageCreatesTheChat() throws Exception {
        User me = createUser("Ann", "Lee");
        User bob = createUser("Bob", "Chan");
        User cat = createUser("Cat", "Wong");
        long postId = createPost(me, "Hike");
        logIn(me);

        // A post id opens the post's chat, with the post title as the header.
        ChatScreen byPost = openChat("post_id", postId);
        waitFor(() -> byPost.getChatId() != 0);
        assertEquals("Hike", text(byPost, R.id.tv_toolbar_header));

        // A user id opens the private chat with that user, the same one the server reports.
        ChatScreen byUserId = openChat("user_id", cat.getId());
        waitFor(() -> byUserId.getChatId() != 0);
        assertEquals("Cat Wong", text(byUserId, R.id.tv_toolbar_header));
        assertEquals(byUserId.getChatId(), privateChat(me, cat));

        // With only a User extra and no chat yet, the id stays 0 and the empty view shows. The
        // first message sent creates the chat.
        ChatScreen withUser = openChat("User", bob.toString());
        waitFor(() -> withUser.findViewById(R.id.ll_no_messages_yet).getVisibility() == View.VISIBLE);
        assertEquals(0, withUser.getChatId());
        assertEquals("Bob Chan", text(withUser, R.id.tv_toolbar_header));
        type(withUser, "Hi Bob");
        waitFor(() -> withUser.getChatId() != 0);
        assertEquals(withUser.getChatId(), privateChat(me, bob));
        assertEquals("Hi Bob", serverChat(me, withUser.getChatId(), "Chat").getString("last_message_sent"));
    }

    @Test
    public void sendBeforeTheChatLoadsWaitsForTheChat() throws Exception {
        User me = createUser("Ann", "Lee");
        long chatId = send(createUser("Bob", "Chan"), me, "Hi Ann").getJSONObject("Chat").getLong("id");
        logIn(me);
        // Text typed before the chat has loaded stays in the field unsent. Once the chat id is
        // known, tapping send again delivers it.
        ChatScreen screen = startedWithAnswersPending(() -> openChat("chat_id", "" + chatId));
        type(screen, "Early");
        waitFor(() -> screen.getChatId() != 0);
        assertEquals("Early", text(screen, R.id.et_message));
        screen.findViewById(R.id.btn_send).performClick();
        waitFor(() -> "Early".equals(serverChat(me, chatId, "Chat").getString("last_message_sent")));
    }

    @Test
    public void failedSendShowsFailedAndOffersResendAndDelete() throws Exception {
        User me = createUser("Ann", "Lee");
        long chatId = send(createUser("Bob", "Chan"), me, "Hi Ann").getJSONObject("Chat").getLong("id");
        logIn(me);
        ChatScreen screen = openChat("chat_id", "" + chatId);
        RecyclerView list = screen.findViewById(R.id.rv_messages);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // While this system property is set, sends end in the failed state. Clearing it lets a
        // resend succeed.
        System.setProperty("minAppVersion", "99");
        type(screen, "Gone");
        waitFor(() -> drawable(row(list, 0), R.id.iv_message_status) == R.drawable.message_failed);
        // Tapping a failed row opens a menu. Delete asks for confirmation, and the list drops back
        // to the one received message.
        row(list, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        type(screen, "Lost");
        waitFor(() -> drawable(row(list, 0), R.id.iv_message_status) == R.drawable.message_failed);
        System.clearProperty("minAppVersion");
        row(list, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_resend).performClick();
        waitFor(() -> row(list, 0).findViewById(R.id.iv_message_status).getVisibility() == View.GONE);
        assertEquals("Lost", serverChat(me, chatId, "Chat").getString("last_message_sent"));
        // The received message plus the resent one. The deleted message stays gone.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void bellTurnsChatNotificationsOffAfterConfirmingAndOnAgain() throws Exception {
        User me = createUser("Ann", "Lee");
        long chatId = send(createUser("Bob", "Chan"), me, "Hi Ann").getJSONObject("Chat").getLong("id");
        logIn(me);
        ChatScreen screen = openChat("chat_id", "" + chatId);
        waitFor(() -> screen.getChatId() != 0);
        View bell = screen.findViewById(R.id.iv_toolbar_button);
        // Notifications for the chat start enabled.
        assertEquals(R.drawable.notification_white_enabled, drawable(bell, R.id.iv_toolbar_button));

        // Turning notifications off first asks in a dialog titled with the chat's name. Turning
        // them back on needs no dialog.
        bell.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Bob Chan", text(dialog.findViewById(R.id.tv_title), R.id.tv_title));
        dialog.findViewById(R.id.disable).performClick();
        waitFor(() -> "You disabled the notifications for this chat".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(serverChat(me, chatId, "ChatUser").getBoolean("notification_enabled"));
        assertEquals(R.drawable.notification_white_disabled, drawable(bell, R.id.iv_toolbar_button));

        bell.performClick();
        waitFor(() -> "Notifications for this chat are now enabled".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(serverChat(me, chatId, "ChatUser").getBoolean("notification_enabled"));
        assertEquals(R.drawable.notification_white_enabled, drawable(bell, R.id.iv_toolbar_button));
    }

    @Test
    public void joiningAGroupChatAddsTheUserAndShowsTheJoinNotice() throws Exception {
        User me = createUser("Ann", "Lee");
        // Bob creates the group, so the logged-in user is not yet a member.
        long groupId = multipart("/group/create", createUser("Bob", "Chan"), "name", "Hikers").getLong("id");
        logIn(me);

        ChatScreen screen = openChat("group_id", "" + groupId);
        waitFor(() -> screen.getChatId() != 0);
        // A non-member opening a group chat is shown a join dialog naming the group.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hikers", text(dialog.findViewById(R.id.tv_group), R.id.tv_group));
        assertEquals("Hikers", text(screen, R.id.tv_toolbar_header));

        dialog.findViewById(R.id.join).performClick();
        waitFor(() -> !dialog.isShowing());
        assertTrue(json(get("/chat/get-group-chat?group_id=" + groupId, me)).getBoolean("joined"));
        // After joining, the server marks the user joined and the chat's first row is the join
        // notice.
        assertEquals("Ann Lee joined the chat", text(row(screen.findViewById(R.id.rv_messages), 0), R.id.message));

        logIn(createUser("Cat", "Wong"));
        ChatScreen other = openChat("group_id", "" + groupId);
        waitFor(() -> other.getChatId() != 0);
        // Another non-member who closes the dialog leaves the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertTrue(other.isFinishing());
    }

    /** Restarts the server on its port with a data file: the JSON written with ' for ". */
    private void restartWith(String data) throws IOException {
        // Single quotes are swapped for double quotes so the JSON can be written inside Java
        // strings. The server restarts on the same port so the app's base URL keeps working, and
        // it replaces the shared server field.
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.replace('\'', '"').getBytes("UTF-8"));
        int port = server.getPort();
        server.stop();
        server = BackendServer.start(port, file.getPath());
    }

    private static String get(String path, User user) {
        // Wraps IOException in AssertionError so it can be used in lambdas and in helpers that do
        // not declare IOException.
        try {
            return call(path, user.getId(), null);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void notificationsShowJoinsAndRatingsNewestFirstAndOpenTheirScreens() throws Exception {
        User me = createUser("Ann", "Lee");
        User bob = createUser("Bob", "Chan");
        long postId = createPost(me, "Hike");
        join(bob, postId);
        nextMillis();
        // The rating comes a millisecond after the join, so it is the newest notification and
        // comes first at offset 0.
        call("/rating/rate", bob.getId(), "{\"user_id\": " + me.getId() + ", \"rating\": 4, \"comments\": \"\"}");
        String path = "/notification/get-notifications?offset=0";
        long ratedAt = new JSONArray(get(path, me)).getJSONObject(0).getLong("timestamp");
        logIn(me);

        NotificationScreen screen = Robolectric.buildActivity(NotificationScreen.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_notifications);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Bob Chan rated you 4 stars", text(row(list, 0), R.id.tv_content));
        assertEquals(HongKongDates.formatRelative(ratedAt), text(row(list, 0), R.id.tv_schedule));
        assertEquals(color(R.color.grayish_white), background(row(list, 0), R.id.ll_background));
        assertEquals("Bob Chan joined your activity Hike", text(row(list, 1), R.id.tv_content));

        // The join notification opens its activity and the rating opens the ratings screen. The
        // server then holds no unopened notification.
        row(list, 1).performClick();
        assertEquals(".screens.ActivityScreen " + postId, started(screen, "activity_id"));
        assertEquals(color(R.color.white), background(row(list, 1), R.id.ll_background));
        row(list, 0).performClick();
        assertEquals(".screens.RatingsScreen", started(screen));
        waitFor(() -> !get(path, me).contains("\"opened\":false"));
    }

    /** Times of today beside Hong Kong dates read in Hong Kong's zone on a device elsewhere. */
    @Test
    public void chatAndNotificationTimesOfTodayReadInHongKongOnADeviceElsewhere() throws Exception {
        // The default zone is saved and restored in finally so later tests keep the machine's
        // zone.
        TimeZone machineZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            User me = createUser("Ann", "Lee");
            User bob = createUser("Bob", "Chan");
            long sentAt = send(bob, me, "Hi Ann").getJSONObject("Chat").getLong("schedule_of_last_update");
            call("/rating/rate", bob.getId(), "{\"user_id\": " + me.getId() + ", \"rating\": 4, \"comments\": \"\"}");
            long ratedAt = new JSONArray(get("/notification/get-notifications?offset=0", me))
                    .getJSONObject(0).getLong("timestamp");
            logIn(me);

            RecyclerView chats = Robolectric.buildActivity(ChatHomeScreen.class).setup().get()
                    .findViewById(R.id.rv_chats);
            waitFor(() -> laidOut(chats).getAdapter().getItemCount() == 1);
            // A chat from today shows only the time of day, in Hong Kong's zone rather than the
            // device's New York zone.
            assertEquals(hongKongTime(sentAt), text(row(chats, 0), R.id.tv_schedule));
            RecyclerView notes = Robolectric.buildActivity(NotificationScreen.class).setup().get()
                    .findViewById(R.id.rv_notifications);
            waitFor(() -> notes.getAdapter().getItemCount() == 1);
            assertEquals("Today at " + hongKongTime(ratedAt), text(row(notes, 0), R.id.tv_schedule));
        } finally {
            TimeZone.setDefault(machineZone);
        }
    }

    private static String hongKongTime(long millis) {
        // Formats a twelve-hour time with AM/PM in Hong Kong's zone, such as "02:05PM" for 14:05
        // there, whatever the default zone is.
        SimpleDateFormat format = new SimpleDateFormat("hh:mma");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        return format.format(new Date(millis));
    }

    @Test
    public void dailiesShowNewestFirstAndOpenTheirTargetByType() throws Exception {
        long now = System.currentTimeMillis();
        String[] titles = {"Home", "Hike", "Bob", "Site", "Group"};
        JSONArray dailies = new JSONArray();
        // Types 0 to 4 get action ids 40 to 44 and timestamps from five hours ago to one hour ago,
        // so type 4, "Group", is newest and listed first.
        for (int type = 0; type < 5; type++) {
            dailies.put(new JSONObject().put("title", titles[type]).put("message", "About " + titles[type])
                    .put("type", type).put("action_id", 40 + type).put("website", "http://localhost/site")
                    .put("timestamp", now - (5 - type) * HOUR));
        }
        restartWith(new JSONObject().put("dailies", dailies).toString());
        User me = createUser("Ann", "Lee");
        logIn(me);

        DailyScreen screen = Robolectric.buildActivity(DailyScreen.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_dailies);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Group", text(row(list, 0), R.id.title));
        assertEquals("About Group", text(row(list, 0), R.id.message));
        assertEquals(HongKongDates.formatRelative(now - HOUR), text(row(list, 0), R.id.timestamp));
        assertEquals(color(R.color.grayish_white), background(row(list, 0), R.id.background));

        // Taps on the title, message or timestamp all open the target. Row 0 is type 4, a group
        // chat with id 44, and row 2 is type 2, a profile with id 42.
        row(list, 0).findViewById(R.id.title).performClick();
        assertEquals(".screens.ChatScreen 44", started(screen, "group_id"));
        assertEquals(color(R.color.white), background(row(list, 0), R.id.background));
        waitFor(() -> new JSONArray(get("/daily/get-dailies?offset=0", me)).getJSONObject(0).getBoolean("opened"));
        row(list, 1).findViewById(R.id.message).performClick();
        assertEquals(".screens.BrowserScreen http://localhost/site", started(screen, "website"));
        row(list, 2).findViewById(R.id.timestamp).performClick();
        assertEquals(".screens.ProfileScreen 42", started(screen, "user_id"));
        row(list, 3).findViewById(R.id.title).performClick();
        assertEquals(".screens.ActivityScreen 41", started(screen, "activity_id"));
        row(list, 4).findViewById(R.id.title).performClick();
        // Type 0 goes home and finishes the dailies screen.
        assertEquals(".screens.HomeScreen", started(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void quoteOfTheDayShowsTheNewestQuoteAndTheButtonFollowsTheSubscription() throws Exception {
        long now = System.currentTimeMillis();
        // Two quotes a day apart. Only the newer, "Know thyself", is shown.
        restartWith("{'quotes': [{'message': 'Carpe diem', 'person': 'Horace', 'credentials': 'Poet', "
                + "'timestamp': " + (now - 24 * HOUR) + "}, {'message': 'Know thyself', 'person': 'Socrates', "
                + "'credentials': 'Philosopher', 'timestamp': " + now + "}]}");
        User me = createUser("Ann", "Lee");
        logIn(me);

        QuoteOfTheDayScreen screen = Robolectric.buildActivity(QuoteOfTheDayScreen.class).setup().get();
        TextView button = screen.findViewById(R.id.btn_subscribe);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("Know thyself", text(screen, R.id.tv_message));
        assertEquals("Socrates", text(screen, R.id.tv_person));
        assertEquals("Philosopher", text(screen, R.id.tv_credentials));
        assertEquals("Get the quote every day", button.getText().toString());

        String path = "/quotes/get-quotes?offset=0";
        // Each tap flips the subscription on the server, and the button text follows the new
        // state.
        button.performClick();
        waitFor(() -> button.getText().toString().equals("Stop the daily quote"));
        assertTrue(get(path, me).contains("\"subscribed\":true"));
        button.performClick();
        waitFor(() -> button.getText().toString().equals("Get the quote every day"));
        assertTrue(get(path, me).contains("\"subscribed\":false"));
    }

    /** A push as the host hands it over: title and body name the tag; data in pairs. */
    static RemoteMessage push(String action, String tag, String... data) {
        // The title and body include the tag so tests can match them. click_action is the app
        // package plus the action name, and data is read as key, value pairs, so an odd count
        // throws ArrayIndexOutOfBoundsException.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", "Title " + tag);
        bundle.putString("gcm.notification.body", "Body " + tag);
        bundle.putString("gcm.notification.tag", tag);
        bundle.putString("gcm.notification.click_action", "com.rallavik.android." + action);
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String screenOf(Intent intent) {
        // Resolves the intent to an activity through the package manager and strips the screens
        // package prefix, leaving names such as "ActivityScreen".
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0)
                .activityInfo.name.replace("com.rallavik.android.screens.", "");
    }

    @Test
    public void pushUpdatesHomeBadgesAndPostsANotificationThatOpensItsScreen() throws Exception {
        User me = createUser("Ann", "Lee");
        long postId = createPost(me, "Hike");
        join(createUser("Bob", "Chan"), postId);
        logIn(me);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        waitFor(() -> text(home, R.id.tv_notifications).equals("1"));

        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // The push's counts replace the home badges. The posted notification is found under the
        // push's tag and the number that ends it, here 42.
        service.onMessageReceived(push("ACTIVITY", "join_42", "activity_id", "" + postId,
                "number_of_new_notifications", "3", "number_of_new_chats", "2"));
        waitFor(() -> true);
        assertEquals("3", text(home, R.id.tv_notifications));
        assertEquals("2", text(home, R.id.tv_chats));
        Notification notification = notifications().getNotification("join_42", 42);
        assertEquals("Title join_42", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body join_42", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("" + postId, intent.getStringExtra("activity_id"));
        assertEquals("ActivityScreen", screenOf(intent));
    }

    @Test
    public void eachPushActionCarriesItsExtraAndOpensItsScreen() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // Each case gives the action, the extra's key, its value and the screen expected. Actions
        // without an extra use key "-" and a null value, so the read-back extra is null too.
        String[][] cases = {{"CHAT", "chat_id", "5", "ChatScreen"}, {"GROUP", "group_id", "6", "ChatScreen"},
                {"PROFILE", "user_id", "7", "ProfileScreen"}, {"BROWSER", "website", "http://x", "BrowserScreen"},
                {"HOME", "-", null, "HomeScreen"}, {"RATING", "-", null, "RatingsScreen"},
                {"QUOTE", "-", null, "QuoteOfTheDayScreen"}};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            service.onMessageReceived(push(c[0], "n" + i, c[1], c[2]));
            // Tags n0 to n6 give each push its own notification, looked up by tag and index.
            Intent intent = shadowOf(notifications().getNotification("n" + i, i).contentIntent).getSavedIntent();
            assertEquals(c[2], intent.getStringExtra(c[1]));
            assertEquals(c[3], screenOf(intent));
        }
        // Seven distinct tags leave seven notifications, one per push.
        assertEquals(cases.length, notifications().size());
    }

    @Test
    public void emptyListsShowTheirEmptyViews() throws Exception {
        // A new user has no chats, dailies or notifications, so each list shows its empty view.
        // The empty notifications view's button leads home.
        logIn(createUser("Ann", "Lee"));
        ChatHomeScreen chats = Robolectric.buildActivity(ChatHomeScreen.class).setup().get();
        waitFor(() -> chats.findViewById(R.id.tv_no_messages_yet).getVisibility() == View.VISIBLE);
        DailyScreen dailies = Robolectric.buildActivity(DailyScreen.class).setup().get();
        waitFor(() -> dailies.findViewById(R.id.tv_no_message_from_rallavik_yet).getVisibility() == View.VISIBLE);
        NotificationScreen notices = Robolectric.buildActivity(NotificationScreen.class).setup().get();
        waitFor(() -> notices.findViewById(R.id.ll_no_notifications_yet).getVisibility() == View.VISIBLE);
        notices.findViewById(R.id.btn_find_activities).performClick();
        assertEquals(".screens.HomeScreen", started(notices));
    }
}

/*
 * Tests the home screen's activity feed, its row buttons, logout and the bottom tab counters,
 * running under Robolectric against the backend. Each test seeds users, posts, views, joins and
 * ratings through HTTP calls before HomeScreen starts. It then polls with waitFor, since feed and
 * status loads finish asynchronously. The static helpers are shared with the drawer test: located
 * gives a user a location, startHome logs the user in and drives the activity to its visible
 * state, and text and shown read views. Rows are read by scrolling the RecyclerView to one
 * position at a time and idling the main looper so that position is laid out.
 */
package com.rallavik.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rallavik.android.AppTest;
import com.rallavik.android.R;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.User;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;


public class HomeScreenTest extends AppTest {

    /**
     * Milliseconds in one hour; post schedules are epoch milliseconds.
     */
    static final long HOUR = 3_600_000L;

    /** Saves a post as CreatePost sends it: multipart "Post" with the ActivityPost JSON. */
    static ActivityPost savePost(User creator, String title, long start) throws IOException {
        ActivityPost post = new ActivityPost();
        post.setTitle(title);
        post.setPlace("Park");
        post.setAddress("Main Road");
        post.setStartSchedule(start);
        // Every post made here runs two hours from its start.
        post.setEndSchedule(start + 2 * HOUR);
        return savePost(creator, post, null);
    }

    /**
     * Sets the location on the server and mirrors it on the local object, so the session that
     * logIn stores carries the same location id.
     */
    static User located(User user) throws IOException {
        call("/user/location/set", user.getId(), "{\"location_id\": 101}");
        user.setLocationId(101);
        return user;
    }

    static HomeScreen startHome(User user) {
        // The user is logged in before the activity is built, so HomeScreen finds the session when
        // it is created.
        logIn(user);
        // setup() drives the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    static RecyclerView list(HomeScreen screen) {
        return screen.findViewById(R.id.rv_groups);
    }

    /** The row whose title reads the given text, or null. */
    static View row(HomeScreen screen, String title) {
        RecyclerView list = list(screen);
        // Visits every adapter position in order and returns the first match. The list is left
        // scrolled to the match, or to the last position. Callers poll this through waitFor until
        // it stops returning null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            if (row != null && text(row, R.id.tv_title).equals(title)) {
                return row;
            }
        }
        return null;
    }

    /** The row at a position, scrolled into view (a row fills the screen). */
    static View rowAt(RecyclerView list, int position) {
        // scrollToPosition only schedules layout; idling the main looper runs it, so a view holder
        // for the position exists afterwards.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the position was still not laid out, for example beyond the adapter's end.
        return holder == null ? null : holder.itemView;
    }

    static String text(View parent, int id) {
        // Assumes the view with this id is a TextView; otherwise the cast throws
        // ClassCastException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String nextScreen(HomeScreen screen) {
        // Pops the next started intent; throws NullPointerException if the screen started nothing.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static JSONArray buddiesOf(ActivityPost post) throws IOException {
        // Reads the post as its creator and returns the "buddies" array, the users who have joined
        // it.
        return json(call("/post/get?id=" + post.getId(), post.getCreatorId(), null)).getJSONArray("buddies");
    }

    private static String join(ActivityPost post) {
        return "{\"post_id\": " + post.getId() + "}";
    }

    @Test
    public void feedShowsPagesSortedByViewsAndARowOpensTheActivity() throws Exception {
        User ann = located(createUser("Ann", "Lee"));
        User bob = createUser("Bob", "Tan");
        User cara = createUser("Cara", "Lim");
        long now = System.currentTimeMillis();
        // 22 posts starting 1 to 22 hours from now. With Seen and later below, the feed holds 24
        // posts in all.
        for (int i = 0; i < 22; i++) {
            savePost(bob, "Walk " + i, now + (i + 1) * HOUR);
        }
        ActivityPost seen = savePost(bob, "Seen", now + 30 * HOUR);
        // Fetching a post as another user counts as a view, so Seen gets 1 view here and later
        // gets 2 from Cara and Ann.
        call("/post/get?id=" + seen.getId(), cara.getId(), null);
        // An empty title, so the top row is expected to show the place "Park" as its title and the
        // address "Main Road" in the place slot.
        ActivityPost later = savePost(bob, "", now + 400 * 24 * HOUR);
        call("/post/get?id=" + later.getId(), cara.getId(), null);
        call("/post/get?id=" + later.getId(), ann.getId(), null);
        // Cara joins later, giving the expected "Bob Tan & 1 buddy", and rates Bob 4, the expected
        // star count on his rows.
        call("/join", cara.getId(), join(later));
        call("/rating/rate", cara.getId(), "{\"user_id\": " + bob.getId() + ", \"rating\": 4, \"comments\": \"\"}");

        HomeScreen screen = startHome(ann);
        RecyclerView list = list(screen);
        // The first page is expected to hold 20 rows; scrolling to the last one, position 19,
        // loads the remaining 4 for 24.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        // Ordered by views, later (2) comes first and Seen (1) second, ahead of the unviewed
        // walks, even though later starts last.
        View top = rowAt(list, 0);
        SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        // Builds the expected date in the Hong Kong zone. For example, "Mar 05 2026" splits into
        // "Mar", "05" and "2026", and the month is compared in upper case.
        String[] date = format.format(new Date(later.getStartSchedule())).split(" ");
        assertEquals(date[0].toUpperCase(), text(top, R.id.tv_schedule_month));
        assertEquals(date[1], text(top, R.id.tv_schedule_date));
        assertEquals(date[2], text(top, R.id.tv_schedule_year));
        // The year is expected on the row starting 400 days out, but not on Seen, which starts 30
        // hours out.
        assertTrue(shown(top, R.id.tv_schedule_year));
        assertEquals("Park", text(top, R.id.tv_title));
        assertEquals("Main Road", text(top, R.id.tv_place));
        assertEquals("Bob Tan & 1 buddy", text(top, R.id.tv_creator_name));
        assertEquals(4f, ((RatingBar) top.findViewById(R.id.rating_bar)).getRating(), 0.01f);
        assertEquals("2 views", text(top, R.id.tv_views));
        View second = rowAt(list, 1);
        assertEquals("Seen", text(second, R.id.tv_title));
        // One view uses the singular "1 view"; two use "2 views".
        assertEquals("1 view", text(second, R.id.tv_views));
        assertFalse(shown(second, R.id.tv_schedule_year));

        top.findViewById(R.id.tv_title).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityScreen.class.getName(), detail.getComponent().getClassName());
        // The "Post" extra carries the post as JSON, and the rebuilt post's id shows that the tap
        // opened later.
        assertEquals(later.getId(), new ActivityPost(detail.getStringExtra("Post")).getId());
    }

    @Test
    public void rowsScrolledPastAnUntitledPostWithoutAddressShowTheirPlace() throws Exception {
        User ann = located(createUser("Ann", "Lee"));
        User bob = createUser("Bob", "Tan");
        long now = System.currentTimeMillis();
        ActivityPost untitled = new ActivityPost();
        untitled.setPlace("Beach");
        untitled.setStartSchedule(now + HOUR);
        untitled.setEndSchedule(now + 2 * HOUR);
        // Ann's view sorts the untitled post, which has no address, to the top.
        call("/post/get?id=" + savePost(bob, untitled, null).getId(), ann.getId(), null);
        for (int i = 0; i < 5; i++) {
            savePost(bob, "Walk " + i, now + (i + 2) * HOUR);
        }

        RecyclerView list = list(startHome(ann));
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("Beach", text(rowAt(list, 0), R.id.tv_title));
        // A post without an address hides the place view, since its place already fills the title.
        assertFalse(shown(rowAt(list, 0), R.id.tv_place));
        // Each later row is checked so that a recycled holder keeping row 0's hidden place view
        // would fail the test.
        for (int i = 1; i < 6; i++) {
            assertTrue("row " + i, shown(rowAt(list, i), R.id.tv_place));
            assertEquals("Park", text(rowAt(list, i), R.id.tv_place));
        }
    }

    @Test
    public void feedRefreshesShowsTheEmptyViewAndLogsOutAnUnknownUser() throws Exception {
        User ann = located(createUser("Ann", "Lee"));
        HomeScreen screen = startHome(ann);
        View empty = screen.findViewById(R.id.ll_no_posts_yet);
        // With no posts in the feed, the empty view shows, and its post button opens PostScreen.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btn_post_home).performClick();
        assertEquals(PostScreen.class.getName(), nextScreen(screen));

        savePost(createUser("Bob", "Tan"), "Hike", System.currentTimeMillis() + HOUR);
        // The new post reaches the screen only through onRefresh.
        screen.onRefresh();
        waitFor(() -> row(screen, "Hike") != null);
        assertEquals(View.GONE, empty.getVisibility());

        User stranger = new User();
        // An id the server never issued; the screen is expected to finish, open LoginScreen and
        // clear the session.
        stranger.setId(999);
        stranger.setLocationId(101);
        HomeScreen other = startHome(stranger);
        waitFor(other::isFinishing);
        assertEquals(LoginScreen.class.getName(), nextScreen(other));
        assertFalse(UserSession.getInstance(other).isLoggedIn());
    }

    @Test
    public void refreshWhileTheFeedLoadsShowsOnlyTheNewFeed() throws Exception {
        User ann = located(createUser("Ann", "Lee"));
        User bob = createUser("Bob", "Tan");
        ActivityPost hike = savePost(bob, "Hike", System.currentTimeMillis() + HOUR);
        savePost(bob, "Swim", System.currentTimeMillis() + 2 * HOUR);
        // Hike is deleted and onRefresh called before the first feed load is waited on. The
        // assertion expects only the refreshed feed, with no Hike left by the earlier request.
        HomeScreen screen = startedWithAnswersPending(() -> startHome(ann));
        call("/post/delete", bob.getId(), String.valueOf(hike.getId()));
        screen.onRefresh();
        waitFor(() -> row(screen, "Swim") != null);
        assertNull(row(screen, "Hike"));
    }

    @Test
    public void joinAndCancelFromARow() throws Exception {
        User ann = located(createUser("Ann", "Lee"));
        User bob = createUser("Bob", "Tan");
        long now = System.currentTimeMillis();
        // A post that started an hour ago and one of Ann's own are both expected to show no join
        // area at all.
        savePost(bob, "Started", now - HOUR);
        savePost(ann, "Own", now + HOUR);
        ActivityPost hike = savePost(bob, "Hike", now + 2 * HOUR);

        HomeScreen screen = startHome(ann);
        waitFor(() -> row(screen, "Hike") != null && row(screen, "Own") != null && row(screen, "Started") != null);
        assertFalse(shown(row(screen, "Own"), R.id.fl_join));
        assertFalse(shown(row(screen, "Started"), R.id.fl_join));
        assertTrue(shown(row(screen, "Hike"), R.id.btn_join));
        assertFalse(shown(row(screen, "Hike"), R.id.btn_cancel));

        // Joining swaps the join button for cancel once the server answers; the buddies list then
        // holds Ann.
        row(screen, "Hike").findViewById(R.id.btn_join).performClick();
        waitFor(() -> shown(row(screen, "Hike"), R.id.btn_cancel));
        assertFalse(shown(row(screen, "Hike"), R.id.btn_join));
        assertEquals(ann.getId(), buddiesOf(hike).getJSONObject(0).getLong("id"));

        row(screen, "Hike").findViewById(R.id.btn_cancel).performClick();
        // Cancelling restores the join button and leaves the post with no buddies.
        waitFor(() -> shown(row(screen, "Hike"), R.id.btn_join));
        assertEquals(0, buddiesOf(hike).length());
    }

    @Test
    public void failedJoinAndCancelShowTheirMessageAndRestoreTheRow() throws Exception {
        User ann = located(createUser("Ann", "Lee"));
        User bob = createUser("Bob", "Tan");
        long now = System.currentTimeMillis();
        ActivityPost hike = savePost(bob, "Hike", now + HOUR);
        ActivityPost swim = savePost(bob, "Swim", now + 2 * HOUR);
        // Ann joins Swim before the screen starts, so its row shows cancel instead of join.
        call("/join", ann.getId(), join(swim));

        HomeScreen screen = startHome(ann);
        waitFor(() -> row(screen, "Hike") != null && row(screen, "Swim") != null);
        // Both posts are deleted after the rows are shown, so the row buttons now act on posts the
        // server no longer has.
        call("/post/delete", bob.getId(), String.valueOf(hike.getId()));
        call("/post/delete", bob.getId(), String.valueOf(swim.getId()));

        row(screen, "Hike").findViewById(R.id.btn_join).performClick();
        // A failed join puts the join button back and shows the server's error message as a toast.
        waitFor(() -> shown(row(screen, "Hike"), R.id.btn_join));
        assertEquals(ErrorCode.LINK_IS_NO_LONGER_VALID.getMessage(), ShadowToast.getTextOfLatestToast());

        // Clears the first toast, so the next assertion cannot pass on the join failure's message.
        ShadowToast.reset();
        row(screen, "Swim").findViewById(R.id.btn_cancel).performClick();
        waitFor(() -> shown(row(screen, "Swim"), R.id.btn_cancel));
        assertEquals(ErrorCode.LINK_IS_NO_LONGER_VALID.getMessage(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutDropsTheTokenClearsTheSessionAndOpensLogin() throws Exception {
        User ann = located(createUser("Ann", "Lee"));
        HomeScreen screen = startHome(ann);
        UserSession session = UserSession.getInstance(screen);
        screen.findViewById(R.id.tv_logout).performClick();
        // A successful logout clears the session, finishes the screen and opens LoginScreen.
        waitFor(() -> !session.isLoggedIn());
        assertTrue(screen.isFinishing());
        assertEquals(LoginScreen.class.getName(), nextScreen(screen));
    }

    @Test
    public void failedLogOutKeepsTheSessionAndShowsTheError() throws Exception {
        User ann = located(createUser("Ann", "Lee"));
        HomeScreen screen = startHome(ann);
        // With the server stopped, the logout request fails; the screen is expected to show the
        // generic error and keep the user logged in.
        server.stop();
        screen.findViewById(R.id.tv_logout).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ErrorCode.OOPS_THERES_SOMETHING_WRONG.getMessage(), ShadowToast.getTextOfLatestToast());
        assertTrue(UserSession.getInstance(screen).isLoggedIn());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void tabsShowTheStatusCountsAndOpenTheirScreens() throws Exception {
        User ann = located(createUser("Ann", "Lee"));
        User bob = createUser("Bob", "Tan");
        // Bob joining Ann's post gives her one new notification, and his message gives her one new
        // chat.
        call("/join", bob.getId(), join(savePost(ann, "Own", System.currentTimeMillis() + HOUR)));
        call("/chat/send-message-and-create-chat", bob.getId(),
                "{\"user_one_id\": " + bob.getId() + ", \"user_two_id\": " + ann.getId() + ", \"message\": \"Hi\"}");

        HomeScreen screen = startHome(ann);
        // The counters are looked up from the window's decor view, not from the screen's content
        // view.
        waitFor(() -> shown(screen.getWindow().getDecorView(), R.id.tv_notifications)
                && shown(screen.getWindow().getDecorView(), R.id.tv_chats));
        View tabs = screen.getWindow().getDecorView();
        assertEquals("1", text(tabs, R.id.tv_notifications));
        assertEquals("1", text(tabs, R.id.tv_chats));
        // The notifications icon stays hidden while the count badge shows.
        assertFalse(shown(tabs, R.id.iv_notifications));

        screen.findViewById(R.id.notifs).performClick();
        assertEquals(NotificationScreen.class.getName(), nextScreen(screen));
        // Opening a tab replaces its count badge with the icon. The server's counts of new
        // notifications and chats are then expected to reach 0.
        waitFor(() -> shown(tabs, R.id.iv_notifications));
        assertFalse(shown(tabs, R.id.tv_notifications));
        screen.findViewById(R.id.chats).performClick();
        assertEquals(ChatHomeScreen.class.getName(), nextScreen(screen));
        waitFor(() -> shown(tabs, R.id.iv_chats));
        waitFor(() -> json(status(ann)).getInt("number_of_new_notifications") == 0
                && json(status(ann)).getInt("number_of_new_chats") == 0);

        screen.findViewById(R.id.profile).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileScreen.class.getName(), profile.getComponent().getClassName());
        // The profile tab opens ProfileScreen with Ann as the "User" extra.
        assertEquals(ann.getId(), new User(profile.getStringExtra("User")).getId());
    }

    /**
     * Turns IOException into AssertionError, so status can be called inside the waitFor condition
     * above.
     */
    private static String status(User user) {
        try {
            return call("/user/get-status", user.getId(), null);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}

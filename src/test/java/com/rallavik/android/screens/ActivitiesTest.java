/*
 * Drives the activity screens end to end under Robolectric: creating and editing in PostScreen,
 * the detail in ActivityScreen, the viewers list, the profile and the previous activities.
 * AppTest's server helpers seed users and posts, and stored results are read back from the server.
 * Each test builds a screen, simulates taps and activity results (gallery pick, crop, place pick,
 * date and time dialogs), waits with waitFor for asynchronous loads, then checks texts, visibility
 * and the next started intent. Times are built in the Hong Kong zone and compared to the minute.
 * Lists are scrolled to their end and laid out tall, so every row has a view holder.
 */
package com.rallavik.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.rallavik.android.AppTest;
import com.rallavik.android.R;
import com.rallavik.api.ServerConfig;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.User;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Creating and editing an activity, its detail, viewers, deleting it, the profile and previous
 * activities.
 */
public class ActivitiesTest extends AppTest {

    /**
     * Times are built and formatted in this zone, so the expected screen texts assume the app
     * shows times in the same zone.
     */
    private static final TimeZone HONG_KONG = TimeZone.getTimeZone("Asia/Hong_Kong");
    private static final long HOUR = 3_600_000L;
    /**
     * One day is 86,400,000 ms.
     */
    private static final long DAY = 24 * HOUR;

    /** The user lets the app read the photos. */
    @Before
    public void grantPhotos() {
        // Storage permissions are granted before each test, so tapping the upload area leads
        // straight to the gallery pick that the first test expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void postCreatesActivityWithCroppedPhotoPlaceAndScheduleThenOpensIt() throws Exception {
        User me = logIn(createUser("Ann", "Lee")).toUserInfo();
        ActivityController<PostScreen> controller = Robolectric.buildActivity(PostScreen.class).setup();
        PostScreen screen = controller.get();

        // The tap must start an ACTION_PICK. Its result is a 600x600 PNG written to the cache
        // directory and passed back as a file Uri.
        tap(screen, R.id.fl_upload);
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(screen.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png(600, 600));
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The screen then starts the crop activity. Its intent runs a real UCropActivity, whose
        // result code and result intent are handed back to the screen. Pausing and resuming around
        // this follows the lifecycle the screen would see while the crop screen is in front.
        Intent crop = shadowOf(screen).getNextStartedActivity();
        controller.pause();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        controller.resume();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_photo).getVisibility());

        ((EditText) screen.findViewById(R.id.et_title)).setText("Sunrise hike");
        // "Sunrise hike" has 12 characters, so 28 left means a 40-character limit on the title.
        assertEquals("28 characters left", text(screen, R.id.tv_title_counter));
        tap(screen, R.id.et_place);
        // The place pick returns a Place under EXTRA_PLACE. Its name and address are what the
        // stored place and address are checked against below.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(
                PlaceAutocomplete.EXTRA_PLACE, new Place("Dragon's Back", "Shek O", new LatLng(22.23, 114.24))));
        // The start is tomorrow at 09:30 and the end the same day at 13:00, a span of 3 h 30 min,
        // which the end-schedule check adds to the start.
        Calendar start = tomorrowAt(9, 30);
        pickDate(screen, R.id.et_start_date, start);
        pickTime(screen, R.id.et_start_time, 9, 30);
        pickDate(screen, R.id.et_end_date, start);
        pickTime(screen, R.id.et_end_time, 13, 0);
        ((EditText) screen.findViewById(R.id.et_details)).setText("Bring water");
        // The toolbar button saves. On success the screen opens ActivityScreen with the saved post
        // as its "Post" extra, and that extra supplies the new id.
        tap(screen, R.id.tv_toolbar_button);

        Intent opened = assertOpened(screen, ActivityScreen.class);
        long id = new ActivityPost(opened.getStringExtra("Post")).getId();
        // The stored post is read back from the server as its creator, to check that every field
        // reached the server.
        JSONObject stored = json(call("/post/get?id=" + id, me.getId(), null)).getJSONObject("Post");
        assertEquals("Sunrise hike|Dragon's Back|Shek O|Bring water|" + me.getId(), stored.getString("title") + "|"
                + stored.getString("place") + "|" + stored.getString("address") + "|" + stored.getString("details")
                + "|" + stored.getLong("creator_id"));
        assertEquals(minute(start.getTimeInMillis()), minute(stored.getLong("start_schedule")));
        assertEquals(minute(start.getTimeInMillis() + 3 * HOUR + 30 * 60_000), minute(stored.getLong("end_schedule")));
        // The uploaded photo is the crop: the largest 2:1 part, within 800x400.
        byte[] photo = get(new ActivityPost(stored).getFileUrl());
        // A 600x600 source cropped to 2:1 gives 600x300, which already fits within 800x400 and so
        // is not scaled.
        assertEquals("600x300", ImageIO.read(new ByteArrayInputStream(photo)).getWidth() + "x"
                + ImageIO.read(new ByteArrayInputStream(photo)).getHeight());

        ActivityScreen detail = Robolectric.buildActivity(ActivityScreen.class, opened).setup().get();
        // The detail screen loads asynchronously, so its title is polled before back is pressed.
        // Back then leads to HomeScreen.
        waitFor(() -> "Sunrise hike".equals(text(detail, R.id.tv_title)));
        detail.onBackPressed();
        assertOpened(detail, HomeScreen.class);
    }

    @Test
    public void postValidatesEveryFieldAtOnce() throws Exception {
        User me = logIn(createUser("Ann", "Lee")).toUserInfo();
        PostScreen screen = start(PostScreen.class, new Intent());
        // Saving the empty form must show all six errors together, not just the first one.
        tap(screen, R.id.tv_toolbar_button);
        assertEquals("Please upload a photo|Please add a title|Please set the place|Please set the start date and time|"
                + "Please set the end date and time|Please add the details", visibleTexts(screen, R.id.tv_error_photo,
                R.id.tv_error_title, R.id.tv_error_place, R.id.tv_error_start_schedule, R.id.tv_error_end_schedule,
                R.id.tv_error_details));

        Calendar start = tomorrowAt(10, 0);
        pickDate(screen, R.id.et_start_date, start);
        pickTime(screen, R.id.et_start_time, 10, 0);
        pickDate(screen, R.id.et_end_date, start);
        // An end at 09:00 on the same day as a 10:00 start clears the start error and leaves only
        // the end-before-start error.
        pickTime(screen, R.id.et_end_time, 9, 0);
        tap(screen, R.id.tv_toolbar_button);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_error_start_schedule).getVisibility());
        assertEquals("The end should be after the start", visibleTexts(screen, R.id.tv_error_end_schedule));

        // Editing an activity that has already started: the start must be moved to the future.
        ActivityPost past = seedPost(me, "Old walk", now() - 2 * DAY, null);
        PostScreen edit = start(PostScreen.class, new Intent().putExtra("Post", past.toString()));
        tap(edit, R.id.tv_toolbar_button);
        assertEquals("Please set a date and time in the future", visibleTexts(edit, R.id.tv_error_start_schedule));
        // Runs the queued main-looper tasks, so any delayed navigation would already be recorded
        // when both screens are checked for no started activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void editFillsTheFormAndSavesTheUpdateKeepingThePhoto() throws Exception {
        User me = logIn(createUser("Ann", "Lee")).toUserInfo();
        Calendar start = tomorrowAt(18, 15);
        // The post is seeded at 18:15 tomorrow with seedPost's two-hour span, so the form should
        // show 06:15PM and 08:15PM.
        ActivityPost post = seedPost(me, "Night run", start.getTimeInMillis(), png(80, 40));
        PostScreen screen = start(PostScreen.class, new Intent().putExtra("Post", post.toString()));
        String day = hongKong("MMMM d, yyyy", start.getTimeInMillis());
        // In edit mode the toolbar reads Save, and "Night run" has 9 characters, which leaves 31
        // of 40.
        assertEquals("Save|Night run|31 characters left|Night run place|" + day + "|06:15PM|" + day + "|08:15PM|Night run details",
                visibleTexts(screen, R.id.tv_toolbar_button, R.id.et_title, R.id.tv_title_counter, R.id.et_place,
                        R.id.et_start_date, R.id.et_start_time, R.id.et_end_date, R.id.et_end_time, R.id.et_details));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_photo).getVisibility());

        ((EditText) screen.findViewById(R.id.et_title)).setText("Night run by the harbour");
        // Only the end changes. 21:00 is 2 h 45 min after the kept 18:15 start, as the
        // end-schedule check below expects.
        pickTime(screen, R.id.et_end_time, 21, 0);
        tap(screen, R.id.tv_toolbar_button);
        // The screen opens with the same post id, so the save updated the post instead of creating
        // a new one.
        assertEquals(post.getId(), new ActivityPost(assertOpened(screen, ActivityScreen.class).getStringExtra("Post")).getId());
        JSONObject stored = json(call("/post/get?id=" + post.getId(), me.getId(), null)).getJSONObject("Post");
        assertEquals("Night run by the harbour", stored.getString("title"));
        assertEquals(minute(start.getTimeInMillis()), minute(stored.getLong("start_schedule")));
        assertEquals(minute(start.getTimeInMillis() + 2 * HOUR + 45 * 60_000), minute(stored.getLong("end_schedule")));
        // An unchanged filepath shows that the photo was kept without a new upload.
        assertEquals(post.getFilepath(), stored.getString("filepath"));
    }

    @Test
    public void activityScreenShowsThePostFromANotificationAndRecordsTheView() throws Exception {
        User bob = createUser("Bob", "Ray");
        User cara = createUser("Cara", "Poon");
        Calendar start = tomorrowAt(8, 0);
        ActivityPost post = seedPost(bob, "Kayak", start.getTimeInMillis(), png(80, 40));
        // A second user joins, so the buddies list has exactly one row.
        call("/join", cara.getId(), "{\"post_id\": " + post.getId() + "}");
        User me = logIn(createUser("Ann", "Lee")).toUserInfo();
        // Here the screen gets only the post id, from a notification, so it must load the post
        // itself. The notification flag sends back to HomeScreen.
        ActivityScreen screen = start(ActivityScreen.class, new Intent()
                .putExtra("activity_id", String.valueOf(post.getId())).putExtra("from_notification_screen", true));
        waitFor(() -> "Kayak".equals(text(screen, R.id.tv_title)));
        // The seeded 08:00 start ends two hours later, so the end reads 10:00AM on the same day.
        // The one view is the logged-in user opening the screen.
        assertEquals("Kayak place|Kayak address|" + hongKong("MMMM dd, yyyy (EEE) 'at' 08:00'AM'", start.getTimeInMillis())
                + "|Ends on the same day at 10:00AM|Kayak details|Bob Ray|1 view", visibleTexts(screen, R.id.tv_place,
                R.id.tv_address, R.id.tv_start_schedule, R.id.tv_end_schedule, R.id.tv_details, R.id.tv_creator_name, R.id.tv_views));
        // The logged-in user is not the creator, so the creator menu button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.iv_toolbar_button).getVisibility());
        waitFor(() -> ((ImageView) screen.findViewById(R.id.iv_photo)).getDrawable() != null);
        // Read as the creator, the viewers list puts the logged-in user first.
        assertEquals(me.getId(), new JSONArray(call("/post/get-people-who-viewed?post_id=" + post.getId(), bob.getId(), null))
                .getJSONObject(0).getLong("id"));

        RecyclerView buddies = screen.findViewById(R.id.rv_buddies);
        assertEquals(List.of("Cara Poon"), rowTexts(buddies, R.id.tv_name));
        // Each tap opens the next screen with an extra: either the tapped user as JSON under
        // "User", or the post id under "post_id".
        tap(buddies.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name);
        assertEquals(cara.getId(), openedUser(screen, ProfileScreen.class).getId());
        tap(screen, R.id.tv_creator_name);
        assertEquals(bob.getId(), openedUser(screen, ProfileScreen.class).getId());
        tap(screen, R.id.tv_views);
        assertEquals(post.getId(), assertOpened(screen, ActivityViewsScreen.class).getLongExtra("post_id", 0));
        tap(screen, R.id.btn_chat);
        assertEquals(post.getId(), assertOpened(screen, ChatScreen.class).getLongExtra("post_id", 0));
        tap(screen, R.id.btn_share);
        // Sharing starts a chooser around a send intent, and the send intent's text is the website
        // link to the post.
        assertEquals(ServerConfig.getWebsiteUrl() + "/hike/" + post.getId(), sharedText(screen));
        screen.onBackPressed();
        assertOpened(screen, HomeScreen.class);
    }

    @Test
    public void viewersScreenListsEveryViewerPageByPageLatestFirst() throws Exception {
        User me = createUser("Ann", "Lee");
        ActivityPost post = seedPost(me, "Picnic", now() + DAY, null);
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Each read of the post by another user records one view. Inserting at the front makes
            // expected newest first, Viewer No12 down to Viewer No1.
            call("/post/get?id=" + post.getId(), createUser("Viewer", "No" + i).getId(), null);
            expected.add(0, "Viewer No" + i);
        }
        logIn(me);
        ActivityViewsScreen screen = start(ActivityViewsScreen.class, new Intent().putExtra("post_id", post.getId()));
        RecyclerView list = screen.findViewById(R.id.rv_users);
        // The list is scrolled to its end until all twelve viewers have loaded, page after page.
        scrollUntil(list, 12);
        assertEquals(expected, rowTexts(list, R.id.tv_name));
    }

    @Test
    public void creatorMenuEditsAndDeletesTheActivity() throws Exception {
        User me = logIn(createUser("Ann", "Lee")).toUserInfo();
        ActivityScreen screen = ownActivityScreen(me);
        // Only its creator has opened this fresh post, and it reads "0 views", so the creator's
        // own visit does not show as a view.
        assertEquals("0 views", text(screen, R.id.tv_views));

        // The toolbar button opens a menu dialog with edit and delete entries. Edit opens
        // PostScreen with the post as "Post".
        tap(screen, R.id.iv_toolbar_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_edit).performClick();
        ActivityPost edited = new ActivityPost(assertOpened(screen, PostScreen.class).getStringExtra("Post"));
        assertEquals("Board games", edited.getTitle());

        tap(screen, R.id.iv_toolbar_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        // Delete asks for confirmation in an AlertDialog titled with the post's title.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Board games", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpened(screen, HomeScreen.class);
        // Once the post is deleted, call is expected to throw an IOException whose message starts
        // with "4", meaning a 4xx status.
        try {
            call("/post/get?id=" + edited.getId(), me.getId(), null);
            throw new AssertionError("still on the server");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("4"));
        }
    }

    @Test
    public void deleteThatFailsSaysSoAndStays() throws Exception {
        User me = logIn(createUser("Ann", "Lee")).toUserInfo();
        ActivityScreen screen = ownActivityScreen(me);
        // Deleted meanwhile from another device: the server no longer knows it.
        call("/post/delete", me.getId(), new ActivityPost(screen.getIntent().getStringExtra("Post")).getId() + "");

        tap(screen, R.id.iv_toolbar_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        // The server no longer has the post, so the confirmed delete fails. The screen then shows
        // a toast, does not navigate and does not finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Failed to delete the activity".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void profileShowsTheUserAndTheirUpcomingActivitiesPageByPage() throws Exception {
        User bob = createUser("Bob", "Ray");
        List<String> expected = new ArrayList<>();
        // Row 0 is the profile header, which has no tv_title, so rowTexts gives null for it. The
        // six trips follow, soonest first, because Trip i starts i days ahead.
        expected.add(null);
        for (int i = 1; i <= 6; i++) {
            seedPost(bob, "Trip " + i, now() + i * DAY, null);
            expected.add("Trip " + i);
        }
        User me = logIn(createUser("Ann", "Lee")).toUserInfo();
        // A single rating of 4 is what makes the header read "4.0".
        call("/rating/rate", me.getId(), "{\"user_id\": " + bob.getId() + ", \"rating\": 4, \"comments\": \"Fun\"}");
        ProfileScreen screen = start(ProfileScreen.class, new Intent().putExtra("User", bob.toString()));
        RecyclerView list = screen.findViewById(R.id.rv_groups);
        scrollUntil(list, 7);
        assertEquals(expected, rowTexts(list, R.id.tv_title));
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        waitFor(() -> "4.0".equals(text(header, R.id.tv_rating)));
        // The member-since month comes from the user's timestamp, formatted in Hong Kong time.
        assertEquals("Bob Ray|Member since " + hongKong("MMM yyyy", bob.getTimestamp()) + "|6 upcoming activities",
                text(header, R.id.tv_name) + "|" + text(header, R.id.tv_member_since) + "|" + text(header, R.id.tv_posts));

        tap(header, R.id.ll_chat);
        assertEquals(bob.getId(), openedUser(screen, ChatScreen.class).getId());
        tap(header, R.id.ll_share);
        assertEquals(ServerConfig.getWebsiteUrl() + "/user/" + bob.getId(), sharedText(screen));
        tap(header, R.id.ll_history);
        assertEquals(bob.getId(), openedUser(screen, PreviousActivitiesScreen.class).getId());
        tap(header, R.id.ll_ratings);
        // RatingsScreen's result carries a new average of 3.5, and the header is then expected to
        // show it.
        shadowOf(screen).receiveResult(assertOpened(screen, RatingsScreen.class), Activity.RESULT_OK,
                new Intent().putExtra("average_rating", 3.5f));
        assertEquals("3.5", text(headerOf(list), R.id.tv_rating));
    }

    @Test
    public void ownProfileFromANotificationHasNoChatAndGoesHomeAndOneUpcomingIsSingular() throws Exception {
        User me = logIn(createUser("Ann", "Lee")).toUserInfo();
        // The own profile is opened through the "user_id" extra from a notification. It hides the
        // chat entry, and back leads to HomeScreen.
        ProfileScreen own = start(ProfileScreen.class, new Intent()
                .putExtra("user_id", String.valueOf(me.getId())).putExtra("from_notification_screen", true));
        RecyclerView ownList = own.findViewById(R.id.rv_groups);
        // The adapter can still be null while the first load is running, hence the null check.
        // With no posts the header says so.
        waitFor(() -> ownList.getAdapter() != null && "No upcoming activities yet".equals(text(headerOf(ownList), R.id.tv_posts)));
        assertEquals(View.GONE, headerOf(ownList).findViewById(R.id.ll_chat).getVisibility());
        own.onBackPressed();
        assertOpened(own, HomeScreen.class);

        User bob = createUser("Bob", "Ray");
        seedPost(bob, "Trip", now() + DAY, null);
        // This time the profile is opened through the "id" extra. One post gives the header plus
        // one row, a count of 2, and the singular wording.
        ProfileScreen screen = start(ProfileScreen.class, new Intent().putExtra("id", String.valueOf(bob.getId())));
        RecyclerView list = screen.findViewById(R.id.rv_groups);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && "1 upcoming activity".equals(text(headerOf(list), R.id.tv_posts)));
        assertEquals(View.VISIBLE, headerOf(list).findViewById(R.id.ll_chat).getVisibility());
    }

    @Test
    public void previousActivitiesListsPastOnesLatestFirstPageByPage() throws Exception {
        User bob = createUser("Bob", "Ray");
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            // Past i is i days ago, so listing latest first gives Past 1 through Past 6. The
            // upcoming post seeded next must not appear.
            seedPost(bob, "Past " + i, now() - i * DAY, null);
            expected.add("Past " + i);
        }
        seedPost(bob, "Coming", now() + DAY, null);
        logIn(createUser("Ann", "Lee"));
        PreviousActivitiesScreen screen = start(PreviousActivitiesScreen.class, new Intent().putExtra("User", bob.toString()));
        RecyclerView list = screen.findViewById(R.id.rv_groups);
        scrollUntil(list, 6);
        assertEquals(expected, rowTexts(list, R.id.tv_title));
        // Six past activities give the plural toolbar title.
        assertEquals("Previous activities", text(screen, R.id.tv_toolbar_header));
    }

    @Test
    public void previousActivitiesTitleIsSingularForOneAndNoneSaysSo() throws Exception {
        User bob = createUser("Bob", "Ray");
        seedPost(bob, "Past", now() - DAY, null);
        logIn(createUser("Ann", "Lee"));
        PreviousActivitiesScreen one = start(PreviousActivitiesScreen.class, new Intent().putExtra("User", bob.toString()));
        // One past post makes the toolbar title singular.
        waitFor(() -> "Previous activity".equals(text(one, R.id.tv_toolbar_header)));

        User cara = createUser("Cara", "Poon");
        PreviousActivitiesScreen none = start(PreviousActivitiesScreen.class, new Intent().putExtra("User", cara.toString()));
        // A user with no past posts gets the tv_posts message, and the list is hidden.
        waitFor(() -> none.findViewById(R.id.tv_posts).getVisibility() == View.VISIBLE);
        assertEquals("Cara has no previous activities yet", text(none, R.id.tv_posts));
        assertEquals(View.GONE, none.findViewById(R.id.rv_groups).getVisibility());
    }

    @Test
    public void previousActivitiesRefreshWhileAPageLoadsLoadsTheFirstPageAgain() throws Exception {
        User bob = createUser("Bob", "Ray");
        seedPost(bob, "Past 1", now() - DAY, null);
        logIn(createUser("Ann", "Lee"));
        // Past 2 is added only after the screen has started, so two rows can appear only if the
        // refresh loads the first page again.
        PreviousActivitiesScreen screen = startedWithAnswersPending(() ->
                start(PreviousActivitiesScreen.class, new Intent().putExtra("User", bob.toString())));
        seedPost(bob, "Past 2", now() - 2 * DAY, null);
        screen.onRefresh();
        RecyclerView list = screen.findViewById(R.id.rv_groups);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }

    // ---- helpers ----

    /** The creator's own "Board games", opened from a row and loaded. */
    private static ActivityScreen ownActivityScreen(User me) throws IOException {
        // Seeded a day ahead and passed as the "Post" extra. The title is polled because the
        // details load asynchronously.
        ActivityPost post = seedPost(me, "Board games", now() + DAY, null);
        ActivityScreen screen = start(ActivityScreen.class, new Intent().putExtra("Post", post.toString()));
        waitFor(() -> "Board games".equals(text(screen, R.id.tv_title)));
        return screen;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** Waits for the next screen the activity opens and checks it is the given one. */
    private static Intent assertOpened(Activity from, Class<?> screen) {
        // Polling uses peek so the intent stays queued for the get that follows. A screen opened
        // later, after a server reply, is still caught.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The comparison goes by class name, so the intent needs an explicit component. Without
        // one, getComponent gives null and the call fails.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static User openedUser(Activity from, Class<?> screen) {
        // The opened screen receives the user as JSON in the "User" extra.
        return new User(assertOpened(from, screen).getStringExtra("User"));
    }

    private static String sharedText(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is wrapped as EXTRA_INTENT inside the chooser, and its EXTRA_TEXT holds
        // the shared link.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts of the views, each shown, joined with "|". */
    private static String visibleTexts(Activity screen, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            // Visibility is checked first, so a hidden field fails here instead of silently adding
            // its text.
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
            texts.add(text(screen, id));
        }
        return String.join("|", texts);
    }

    private static String hongKong(String pattern, long millis) {
        // Formats with the default locale's month and day names, in the Hong Kong zone the screens
        // are expected to use.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(HONG_KONG);
        return format.format(new Date(millis));
    }

    /** The form keeps the seconds of the moment it was sent: schedules compare to the minute. */
    private static long minute(long millis) {
        // Integer division drops the seconds. Both 90,000,000 ms and 90,059,999 ms give minute
        // 1500.
        return millis / 60_000;
    }

    /** Tomorrow in Hong Kong at the given clock time. */
    private static Calendar tomorrowAt(int hour, int minute) {
        // The day is added first and the clock fields set afterwards, so Calendar rolls over month
        // and year ends.
        Calendar day = Calendar.getInstance(HONG_KONG);
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** Taps the field and picks the day in its date dialog. */
    private static void pickDate(Activity screen, int fieldId, Calendar day) {
        screen.findViewById(fieldId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks queued by confirming the date before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the field and picks the time in its time dialog. */
    private static void pickTime(Activity screen, int fieldId, int hour, int minute) {
        screen.findViewById(fieldId).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank ARGB bitmap compressed as PNG. The quality value of 100 has no effect for PNG.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private static byte[] get(String url) throws IOException {
        // try-with-resources closes the response once the body bytes are read.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    /** Saves the creator's post through /post/save, lasting two hours, with a photo when given. */
    private static ActivityPost seedPost(User creator, String title, long start, byte[] photo) throws IOException {
        ActivityPost post = new ActivityPost();
        post.setTitle(title);
        post.setPlace(title + " place");
        post.setAddress(title + " address");
        post.setDetails(title + " details");
        post.setStartSchedule(start);
        // Each seeded post lasts two hours, the span the 10:00AM end text and the edit test's end
        // times rely on.
        post.setEndSchedule(start + 2 * HOUR);
        return savePost(creator, post, photo);
    }

    /** Scrolls the list to its end, as its user would, until it holds the count of rows. */
    private static void scrollUntil(RecyclerView list, int count) {
        // Each poll scrolls to the last loaded row, so the list can request its next page. The
        // wait ends only when the row count is exactly count.
        waitFor(() -> {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
    }

    /** The text of the view in each row, after laying the list out tall enough for every row. */
    private static List<String> rowTexts(RecyclerView list, int viewId) {
        // Laying the list out exactly 1080 wide and 100,000 tall fits every row at once, so each
        // position has a view holder. A row without the view gives null, as the profile header
        // does.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100_000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView view = list.findViewHolderForAdapterPosition(i).itemView.findViewById(viewId);
            texts.add(view == null ? null : view.getText().toString());
        }
        return texts;
    }

    /** The profile header, the list's first row, laid out. */
    private static View headerOf(RecyclerView list) {
        // rowTexts is called only for its layout pass, which makes the holder at position 0 exist
        // before it is read.
        rowTexts(list, R.id.tv_title);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }
}

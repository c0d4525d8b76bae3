package com.rallavik.android.screens;

import static org.junit.Assert.assertEquals;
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.rallavik.android.AppTest;
import com.rallavik.android.R;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.ServerConfig;
import com.rallavik.api.model.Activity2;
import com.rallavik.api.model.User;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Issue 10: creating and editing an activity, its detail screen, viewers, delete, profile and
 * previous activities, against the backend replacement.
 */
public class ActivityJobsTest extends AppTest {

    private static final TimeZone HONG_KONG = TimeZone.getTimeZone("Asia/Hong_Kong");
    private static final long HOUR = 3_600_000L;
    private static final long DAY = 24 * HOUR;

    private TimeZone machineZone;

    /**
     * The app reads clock times in the device's zone and dates in Hong Kong's: a device in Hong
     * Kong, whose user has let the app read the photos.
     */
    @Before
    public void deviceInHongKong() {
        machineZone = TimeZone.getDefault();
        TimeZone.setDefault(HONG_KONG);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(machineZone);
    }

    @Test
    public void postCreatesActivityWithCroppedPhotoPlaceAndScheduleThenOpensIt() throws Exception {
        User me = createUser("Ann", "Lee");
        logIn(me);
        ActivityController<PostScreen> controller = Robolectric.buildActivity(PostScreen.class).setup();
        PostScreen screen = controller.get();

        screen.findViewById(R.id.fl_upload).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imageFile(600, 600))));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        controller.pause();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        controller.resume();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_photo).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fl_upload).getVisibility());

        ((EditText) screen.findViewById(R.id.et_title)).setText("Sunrise hike");
        assertEquals("28 characters left", text(screen, R.id.tv_title_counter));
        pickPlace(screen, "Dragon's Back", "Shek O, Hong Kong");
        Calendar start = tomorrowAt(9, 30);
        pickDate(screen, R.id.et_start_date, start);
        pickTime(screen, R.id.et_start_time, 9, 30);
        pickDate(screen, R.id.et_end_date, start);
        pickTime(screen, R.id.et_end_time, 13, 0);
        ((EditText) screen.findViewById(R.id.et_details)).setText("Bring water");
        screen.findViewById(R.id.tv_toolbar_button).performClick();

        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityScreen.class.getName(), opened.getComponent().getClassName());
        long id = new Activity2(opened.getStringExtra("Post")).getId();
        JSONObject stored = json(call("/post/get?id=" + id, me.getId(), null)).getJSONObject("Post");
        assertEquals("Sunrise hike", stored.getString("title"));
        assertEquals("Dragon's Back", stored.getString("place"));
        assertEquals("Shek O, Hong Kong", stored.getString("address"));
        assertEquals("Bring water", stored.getString("details"));
        assertEquals(start.getTimeInMillis() / 60_000, stored.getLong("start_schedule") / 60_000);
        assertEquals((start.getTimeInMillis() + 3 * HOUR + 30 * 60_000) / 60_000, stored.getLong("end_schedule") / 60_000);
        assertEquals(me.getId(), stored.getLong("creator_id"));
        // The stored photo is the crop: 2:1 at most 800x400.
        byte[] photo = get(new Activity2(stored).getFileUrl());
        assertEquals(600, ImageIO.read(new java.io.ByteArrayInputStream(photo)).getWidth());
        assertEquals(300, ImageIO.read(new java.io.ByteArrayInputStream(photo)).getHeight());

        ActivityScreen detail = Robolectric.buildActivity(ActivityScreen.class, opened).setup().get();
        waitFor(() -> "Sunrise hike".equals(text(detail, R.id.tv_title)));
        assertEquals(hongKong("MMMM dd, yyyy (EEE) 'at' 09:30'AM'", start.getTimeInMillis()), text(detail, R.id.tv_start_schedule));
        detail.onBackPressed();
        assertEquals(HomeScreen.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postValidatesEveryFieldAtOnce() throws Exception {
        User me = createUser("Ann", "Lee");
        logIn(me);
        PostScreen screen = Robolectric.buildActivity(PostScreen.class).setup().get();
        screen.findViewById(R.id.tv_toolbar_button).performClick();
        assertEquals("Please upload a photo", visibleText(screen, R.id.tv_error_photo));
        assertEquals("Please add a title", visibleText(screen, R.id.tv_error_title));
        assertEquals("Please set the place", visibleText(screen, R.id.tv_error_place));
        assertEquals("Please set the start date and time", visibleText(screen, R.id.tv_error_start_schedule));
        assertEquals("Please set the end date and time", visibleText(screen, R.id.tv_error_end_schedule));
        assertEquals("Please add the details", visibleText(screen, R.id.tv_error_details));

        Calendar start = tomorrowAt(10, 0);
        pickDate(screen, R.id.et_start_date, start);
        pickTime(screen, R.id.et_start_time, 10, 0);
        pickDate(screen, R.id.et_end_date, start);
        pickTime(screen, R.id.et_end_time, 9, 0);
        screen.findViewById(R.id.tv_toolbar_button).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.tv_error_start_schedule).getVisibility());
        assertEquals("The end should be after the start", visibleText(screen, R.id.tv_error_end_schedule));

        // Editing an activity that has already started: the start must be moved to the future.
        Activity2 past = seedPost(me, "Old walk", System.currentTimeMillis() - 2 * DAY, null);
        PostScreen edit = Robolectric.buildActivity(PostScreen.class,
                new Intent().putExtra("Post", past.toString())).setup().get();
        edit.findViewById(R.id.tv_toolbar_button).performClick();
        assertEquals("Please set a date and time in the future", visibleText(edit, R.id.tv_error_start_schedule));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void editFillsTheFormAndSavesTheUpdateKeepingThePhoto() throws Exception {
        User me = createUser("Ann", "Lee");
        logIn(me);
        Calendar start = tomorrowAt(18, 15);
        Activity2 post = seedPost(me, "Night run", start.getTimeInMillis(), png(80, 40));
        PostScreen screen = Robolectric.buildActivity(PostScreen.class,
                new Intent().putExtra("Post", post.toString())).setup().get();
        assertEquals("Save", text(screen, R.id.tv_toolbar_button));
        assertEquals("Night run", text(screen, R.id.et_title));
        assertEquals("31 characters left", text(screen, R.id.tv_title_counter));
        assertEquals("Night run place", text(screen, R.id.et_place));
        assertEquals(hongKong("MMMM d, yyyy", start.getTimeInMillis()), text(screen, R.id.et_start_date));
        assertEquals("06:15PM", text(screen, R.id.et_start_time));
        assertEquals("08:15PM", text(screen, R.id.et_end_time));
        assertEquals("Night run details", text(screen, R.id.et_details));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_photo).getVisibility());

        ((EditText) screen.findViewById(R.id.et_title)).setText("Night run by the harbour");
        pickTime(screen, R.id.et_end_time, 21, 0);
        screen.findViewById(R.id.tv_toolbar_button).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityScreen.class.getName(), opened.getComponent().getClassName());
        assertEquals(post.getId(), new Activity2(opened.getStringExtra("Post")).getId());
        JSONObject stored = json(call("/post/get?id=" + post.getId(), me.getId(), null)).getJSONObject("Post");
        assertEquals("Night run by the harbour", stored.getString("title"));
        assertEquals("Night run place", stored.getString("place"));
        assertEquals(start.getTimeInMillis() / 60_000, stored.getLong("start_schedule") / 60_000);
        assertEquals((start.getTimeInMillis() + 2 * HOUR + 45 * 60_000) / 60_000, stored.getLong("end_schedule") / 60_000);
        assertEquals(post.getFilepath(), stored.getString("filepath"));
    }

    @Test
    public void activityScreenShowsThePostFromANotificationAndRecordsTheView() throws Exception {
        User me = createUser("Ann", "Lee");
        User bob = createUser("Bob", "Ray");
        User cara = createUser("Cara", "Poon");
        Calendar start = tomorrowAt(8, 0);
        Activity2 post = seedPost(bob, "Kayak", start.getTimeInMillis(), png(80, 40));
        call("/join", cara.getId(), "{\"post_id\": " + post.getId() + "}");
        logIn(me);
        ActivityScreen screen = Robolectric.buildActivity(ActivityScreen.class, new Intent()
                .putExtra("activity_id", String.valueOf(post.getId()))
                .putExtra("from_notification_screen", true)).setup().get();
        waitFor(() -> "Kayak".equals(text(screen, R.id.tv_title)));
        assertEquals("Kayak place", text(screen, R.id.tv_place));
        assertEquals("Kayak address", text(screen, R.id.tv_address));
        assertEquals(hongKong("MMMM dd, yyyy (EEE) 'at' 08:00'AM'", start.getTimeInMillis()), text(screen, R.id.tv_start_schedule));
        assertEquals("Ends on the same day at 10:00AM", text(screen, R.id.tv_end_schedule));
        assertEquals("Kayak details", text(screen, R.id.tv_details));
        assertEquals("Bob Ray", text(screen, R.id.tv_creator_name));
        assertEquals("1 view", text(screen, R.id.tv_views));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_toolbar_button).getVisibility());
        assertEquals(me.getId(), new JSONArray(call("/post/get-people-who-viewed?post_id=" + post.getId(), bob.getId(), null))
                .getJSONObject(0).getLong("id"));

        RecyclerView buddies = screen.findViewById(R.id.rv_buddies);
        assertEquals(List.of("Cara Poon"), rowTexts(buddies, R.id.tv_name));
        buddies.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name).performClick();
        assertEquals(cara.getId(), new User(shadowOf(screen).getNextStartedActivity().getStringExtra("User")).getId());
        screen.findViewById(R.id.tv_creator_name).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileScreen.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob.getId(), new User(profile.getStringExtra("User")).getId());
        screen.findViewById(R.id.tv_views).performClick();
        Intent viewers = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityViewsScreen.class.getName(), viewers.getComponent().getClassName());
        assertEquals(post.getId(), viewers.getLongExtra("post_id", 0));
        screen.findViewById(R.id.btn_chat).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatScreen.class.getName(), chat.getComponent().getClassName());
        assertEquals(post.getId(), chat.getLongExtra("post_id", 0));
        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(ServerConfig.getWebsiteUrl() + "/hike/" + post.getId(),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        screen.onBackPressed();
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewersScreenListsEveryViewerPageByPageLatestFirst() throws Exception {
        User me = createUser("Ann", "Lee");
        Activity2 post = seedPost(me, "Picnic", System.currentTimeMillis() + DAY, null);
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            User viewer = createUser("Viewer", "No" + i);
            call("/post/get?id=" + post.getId(), viewer.getId(), null);
            expected.add(0, "Viewer No" + i);
        }
        logIn(me);
        ActivityViewsScreen screen = Robolectric.buildActivity(ActivityViewsScreen.class,
                new Intent().putExtra("post_id", post.getId())).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_users);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(expected, rowTexts(list, R.id.tv_name));
    }

    @Test
    public void creatorMenuEditsAndDeletesTheActivity() throws Exception {
        User me = createUser("Ann", "Lee");
        Activity2 post = seedPost(me, "Board games", System.currentTimeMillis() + DAY, null);
        logIn(me);
        ActivityScreen screen = Robolectric.buildActivity(ActivityScreen.class,
                new Intent().putExtra("Post", post.toString())).setup().get();
        waitFor(() -> "Board games".equals(text(screen, R.id.tv_title)));
        assertEquals("0 views", text(screen, R.id.tv_views));

        screen.findViewById(R.id.iv_toolbar_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_edit).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(PostScreen.class.getName(), edit.getComponent().getClassName());
        assertEquals(post.getId(), new Activity2(edit.getStringExtra("Post")).getId());

        screen.findViewById(R.id.iv_toolbar_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Board games", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertServerSays("/post/get?id=" + post.getId(), me, ErrorCode.LINK_IS_NO_LONGER_VALID);
    }

    @Test
    public void deleteThatFailsSaysSoAndStays() throws Exception {
        User me = createUser("Ann", "Lee");
        Activity2 post = seedPost(me, "Board games", System.currentTimeMillis() + DAY, null);
        logIn(me);
        ActivityScreen screen = Robolectric.buildActivity(ActivityScreen.class,
                new Intent().putExtra("Post", post.toString())).setup().get();
        waitFor(() -> "Board games".equals(text(screen, R.id.tv_title)));
        // Deleted meanwhile from another device: the server no longer knows it.
        call("/post/delete", me.getId(), String.valueOf(post.getId()));

        screen.findViewById(R.id.iv_toolbar_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Failed to delete the activity".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(!screen.isFinishing());
    }

    // ---- helpers ----

    private static void assertServerSays(String path, User caller, ErrorCode code) {
        try {
            call(path, caller.getId(), null);
            throw new AssertionError("no error from " + path);
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("\"error_code\":" + code.getCode()));
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String visibleText(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view.getText().toString();
    }

    private static String hongKong(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(HONG_KONG);
        return format.format(new Date(millis));
    }

    /** Tomorrow in Hong Kong at the given clock time. */
    private static Calendar tomorrowAt(int hour, int minute) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the field and picks the time in its time dialog. */
    private static void pickTime(Activity screen, int fieldId, int hour, int minute) {
        screen.findViewById(fieldId).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the place field and answers the autocomplete with the place. */
    private static void pickPlace(Activity screen, String name, String address) {
        screen.findViewById(R.id.et_place).performClick();
        Intent autocomplete = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(autocomplete, Activity.RESULT_OK,
                new Intent().putExtra(PlaceAutocomplete.EXTRA_PLACE, new Place(name, address, new LatLng(22.23, 114.24))));
    }

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /** An image in the gallery. */
    private static File imageFile(int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(width, height));
        }
        return file;
    }

    private static byte[] get(String url) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    /** Saves a post of the creator through /post/save, lasting two hours, with a photo when given. */
    private static Activity2 seedPost(User creator, String title, long start, byte[] photo) throws IOException {
        Activity2 post = new Activity2();
        post.setTitle(title);
        post.setPlace(title + " place");
        post.setAddress(title + " address");
        post.setDetails(title + " details");
        post.setStartSchedule(start);
        post.setEndSchedule(start + 2 * HOUR);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("Post", post.toString());
        if (photo != null) {
            body.addFormDataPart("photo", "photo.png", RequestBody.create(MediaType.parse("image/png"), photo));
        }
        Request request = new Request.Builder().url(BASE_URL + "/post/save")
                .header("X-User-Id", String.valueOf(creator.getId())).header("X-App-Version", "1")
                .post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new Activity2(response.body().string());
        }
    }

    /** The text of the view in each row, after laying the list out tall enough for every row. */
    private static List<String> rowTexts(RecyclerView list, int viewId) {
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
}

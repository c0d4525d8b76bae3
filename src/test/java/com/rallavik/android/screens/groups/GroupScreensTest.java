package com.rallavik.android.screens.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallavik.android.AppTest;
import com.rallavik.android.R;
import com.rallavik.android.screens.ChatScreen;
import com.rallavik.android.screens.HomeScreen;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.ServerConfig;
import com.rallavik.api.model.User;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class GroupScreensTest extends AppTest {

    @Test
    public void createGroupNeedsTitleAndPhotoThenUploadsBothAndOpensHome() throws Exception {
        User user = createUser("Gina", "Group");
        logIn(user);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<CreateGroupScreen> controller = Robolectric.buildActivity(CreateGroupScreen.class).setup();
        CreateGroupScreen screen = controller.get();

        screen.findViewById(R.id.tv_toolbar_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_error_title).getVisibility());
        assertEquals("Please add a title", text(screen, R.id.tv_error_title));
        ((EditText) screen.findViewById(R.id.et_title)).setText("Climbers");
        screen.findViewById(R.id.tv_toolbar_button).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.tv_error_title).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_error_photo).getVisibility());
        assertEquals("Please upload a photo", text(screen, R.id.tv_error_photo));
        assertNull(shadowOf(screen).getNextStartedActivity());

        pickPhoto(controller, 600, 450);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_error_photo).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_photo).getVisibility());
        screen.findViewById(R.id.tv_toolbar_button).performClick();

        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JSONObject chat = new JSONArray(call("/chat/get-chats?offset=0", user.getId(), null)).getJSONObject(0);
        assertEquals("Climbers", chat.getString("title"));
        JSONObject group = findGroup(user, chat.getLong("id"));
        BufferedImage stored = ImageIO.read(new URL(ServerConfig.storageUrl + group.getString("filepath")));
        assertEquals(2 * stored.getHeight(), stored.getWidth());
    }

    @Test
    public void createGroupRefusedByTheServerShowsTheErrorAndStays() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<CreateGroupScreen> controller = Robolectric.buildActivity(CreateGroupScreen.class).setup();
        CreateGroupScreen screen = controller.get();
        ((EditText) screen.findViewById(R.id.et_title)).setText("Nobody's group");
        pickPhoto(controller, 200, 100);
        screen.findViewById(R.id.tv_toolbar_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ErrorCode.AUTHENTICATION_IS_NOT_VALID.getMessage(), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void requestGroupOpensAChatWithTheTeamAccount() throws Exception {
        User user = createUser("Rita", "Request");
        logIn(user);
        Activity screen = Robolectric.buildActivity(RequestGroupScreen.class).setup().get();
        screen.findViewById(R.id.btn_send_a_message).performClick();

        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatScreen.class.getName(), chat.getComponent().getClassName());
        assertEquals(ServerConfig.getProjectNumber(), chat.getLongExtra("user_id", 0));
        Robolectric.buildActivity(ChatScreen.class, chat).setup();
        waitFor(() -> chatsOf(user).length() > 0);
        JSONObject created = chatsOf(user).getJSONObject(0);
        assertEquals("Rallavik Team", created.getString("title"));
    }

    /** The gallery answers with the picked image, uCrop crops it, and the form resumes. */
    private static void pickPhoto(ActivityController<? extends Activity> controller, int width, int height) throws IOException {
        Activity screen = controller.get();
        File picked = new File(screen.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", picked);
        screen.findViewById(R.id.fl_upload).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        controller.pause().resume();
    }

    /** The group the user's group chat belongs to, looked up by its id on the server. */
    private static JSONObject findGroup(User user, long chatId) throws IOException {
        for (long id = 1; id < chatId; id++) {
            try {
                JSONObject answer = json(call("/chat/get-group-chat?group_id=" + id, user.getId(), null));
                if (answer.getJSONObject("Chat").getLong("id") == chatId) {
                    return answer.getJSONObject("Group");
                }
            } catch (IOException notAGroup) {
                // another kind of record has this id
            }
        }
        throw new AssertionError("no group for chat " + chatId);
    }

    private static JSONArray chatsOf(User user) {
        try {
            return new JSONArray(call("/chat/get-chats?offset=0", user.getId(), null));
        } catch (IOException noChats) {
            return new JSONArray();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

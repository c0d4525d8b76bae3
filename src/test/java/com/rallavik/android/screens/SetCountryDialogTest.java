/*
 * Robolectric tests of SetCountryDialog as HomeScreen shows it, reusing HomeScreenTest's helpers
 * to start home, reach rows and save posts. A user without a location gets a choose prompt with no
 * close button. Choosing opens a second dialog whose location list filters as text is typed, and
 * the pick shows in the first dialog. Start then saves the location to the server and the session
 * before home reloads. A user who already has a location gets the update mode instead.
 */
package com.rallavik.android.screens;

import static com.rallavik.android.screens.HomeScreenTest.HOUR;
import static com.rallavik.android.screens.HomeScreenTest.located;
import static com.rallavik.android.screens.HomeScreenTest.rowAt;
import static com.rallavik.android.screens.HomeScreenTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallavik.android.AppTest;
import com.rallavik.android.R;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.dialogs.SetCountryDialog;
import com.rallavik.api.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SetCountryDialogTest extends AppTest {

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The names the location list shows, each row scrolled into view. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rowAt(list, i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /**
     * Idling the main looper after setting the text lets the list's filter finish before names is
     * read.
     */
    private static void type(EditText field, String text) {
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void userWithoutLocationChoosesOneFromTheListAndHomeReloads() throws Exception {
        User ann = createUser("Ann", "Lee");
        HomeScreen screen = startHome(ann);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.choose_your_location_to_get_better_activities_and_group_chats),
                text(dialog, R.id.message));
        assertEquals(View.GONE, dialog.findViewById(R.id.close).getVisibility());

        dialog.findViewById(R.id.choose).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The chooser opens on the Philippines directory with 19 entries, starting with Metro
        // Manila and then Manila.
        assertEquals("Philippines", text(chooser, R.id.directory));
        RecyclerView list = chooser.findViewById(R.id.rv_locations);
        List<String> all = names(list);
        assertEquals(19, all.size());
        assertEquals(List.of("Metro Manila", "Manila"), all.subList(0, 2));
        EditText search = chooser.findViewById(R.id.search);
        // Filtering ignores case: both "CEBU" and "cebu" leave Cebu and Cebu City, so position 1
        // picks Cebu City.
        type(search, "CEBU");
        assertEquals(List.of("Cebu", "Cebu City"), names(list));
        type(search, "");
        assertEquals(all, names(list));
        type(search, "cebu");
        rowAt(list, 1).performClick();
        assertFalse(chooser.isShowing());
        assertEquals("Cebu City", text(dialog, R.id.location));

        // A post by another user one hour ahead gives home a row to show after the reload.
        HomeScreenTest.savePost(createUser("Bob", "Tan"), "Hike", System.currentTimeMillis() + HOUR);
        dialog.findViewById(R.id.start).performClick();
        UserSession session = UserSession.getInstance(screen);
        // Waits until the session holds 201, the id that picking Cebu City saves, then checks that
        // the server's user record has the same location_id.
        waitFor(() -> session.getLocationId() == 201);
        assertEquals(201, json(call("/user/get?id=" + ann.getId(), ann.getId(), null)).getLong("location_id"));
        assertFalse(dialog.isShowing());
        // A success dialog replaces the chooser prompt and keeps the Start label.
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        assertEquals("Start", text(success, R.id.start));
        waitFor(() -> HomeScreenTest.row(screen, "Hike") != null);
    }

    @Test
    public void startWithoutAPickAsksForTheLocationAndAUserWithOneGetsTheUpdateMode() throws Exception {
        User ann = createUser("Ann", "Lee");
        HomeScreen screen = startHome(ann);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Start with nothing picked shows the please-set toast and keeps the dialog open.
        dialog.findViewById(R.id.start).performClick();
        assertEquals(screen.getString(R.string.please_set_the_location), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // located and setLocationId(101) give Ann a location. The dialog then shows Manila, an
        // Update label and a close button that dismisses it.
        located(ann);
        UserSession.getInstance(screen).setLocationId(101);
        SetCountryDialog update = new SetCountryDialog(screen);
        update.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.update_your_location_to_get_better_activities_and_group_chats),
                text(shown, R.id.message));
        assertEquals("Manila", text(shown, R.id.location));
        assertEquals("Update", text(shown, R.id.start));
        shown.findViewById(R.id.close).performClick();
        assertFalse(shown.isShowing());
    }
}

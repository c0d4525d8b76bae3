/*
 * Robolectric tests of SearchScreen against the server. With the search field empty, its
 * RecyclerView lists other users page by page. Typed text replaces that list with a header row
 * echoing the query, followed by the matching users. row lays the list out and returns a bound
 * row, count reads the adapter size, and text reads a TextView. The tests wait on these helpers
 * until the expected rows are bound.
 */
package com.rallavik.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallavik.android.AppTest;
import com.rallavik.android.R;
import com.rallavik.api.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class SearchScreenTest extends AppTest {

    /** Lays the list out and answers the holder's view at that position, or null. */
    private static View row(SearchScreen screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rv_users);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * In search mode the count includes the header row, so one match gives 2 and no match gives 1.
     */
    private static int count(SearchScreen screen) {
        return screen.<RecyclerView>findViewById(R.id.rv_users).getAdapter().getItemCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void newUsersShowPagedWithoutSelfAndANameSearchOpensProfileAndChat() throws IOException {
        User ann = createUser("Ann", "Lee");
        for (int i = 0; i < 10; i++) {
            createUser("Pat" + i, "Kim");
        }
        User dave = createUser("Dave", "Wu");
        logIn(dave);

        SearchScreen screen = Robolectric.buildActivity(SearchScreen.class, new Intent()).setup().get();
        // 13 users on the server, 10 a page: the team's account and 11 others, not the session's user
        waitFor(() -> row(screen, 0) != null && count(screen) == 12);
        // A set is used because the order within a page is not checked, only which names are
        // present.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < count(screen); i++) {
            names.add(text(row(screen, i), R.id.tv_name));
        }
        assertTrue(names.contains("Ann Lee"));
        assertTrue(names.contains("Rallavik Team"));
        assertFalse(names.contains("Dave Wu"));

        // The lower-case query with a trailing space still finds Ann Lee, and the header echoes it
        // trimmed as "ann".
        screen.<EditText>findViewById(R.id.et_search).setText("ann ");
        waitFor(() -> count(screen) == 2 && row(screen, 1) != null);
        assertEquals("ann", text(row(screen, 0), R.id.tv_message));
        View annRow = row(screen, 1);
        assertEquals("Ann Lee", text(annRow, R.id.tv_name));

        // Tapping the name opens ProfileScreen, and the chat button opens ChatScreen. Each gets
        // the user as a "User" extra, checked by id.
        annRow.findViewById(R.id.tv_name).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileScreen.class.getName(), profile.getComponent().getClassName());
        assertEquals(ann.getId(), new User(profile.getStringExtra("User")).getId());
        annRow.findViewById(R.id.btn_chat).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatScreen.class.getName(), chat.getComponent().getClassName());
        assertEquals(ann.getId(), new User(chat.getStringExtra("User")).getId());
    }

    @Test
    public void onlyTheCurrentTextsAnswerShowsAndClearingItListsNewUsersAgain() throws IOException {
        createUser("Ann", "Lee");
        createUser("Pat", "Kim");
        logIn(createUser("Dave", "Wu"));
        SearchScreen screen = Robolectric.buildActivity(SearchScreen.class, new Intent()).setup().get();
        EditText search = screen.findViewById(R.id.et_search);
        // typed while the first page and the first search may still be on their way: their answers are dropped
        search.setText("pat");
        search.setText("ann");
        waitFor(() -> row(screen, 1) != null && text(row(screen, 1), R.id.tv_name).equals("Ann Lee"));
        assertEquals(2, count(screen));
        assertEquals("ann", text(row(screen, 0), R.id.tv_message));

        // A query with no match leaves only the header row, so the count is 1.
        search.setText("zzz");
        waitFor(() -> count(screen) == 1 && row(screen, 0) != null);
        assertEquals("zzz", text(row(screen, 0), R.id.tv_message));

        search.setText("");
        // the team's account, Ann and Pat
        waitFor(() -> count(screen) == 3 && row(screen, 0) != null);
        // After clearing, row 0 is a user row again with a chat button, not a query header.
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.btn_chat).getVisibility());
    }
}

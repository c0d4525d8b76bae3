/*
 * Runs two of the app's public request classes with Robolectric's application as their Context,
 * using users and posts seeded through AppTest's createUser, logIn and savePost helpers. execute()
 * returns before any reply arrives, so each test polls with waitFor until a callback has filled a
 * list or the task has finished, and only then asserts. The config test reads number_of_activities
 * from the raw JSON reply. The list test reads new users a page at a time by offset.
 */
package com.rallavik.android.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rallavik.android.AppTest;
import com.rallavik.android.library.api.lists.OffsetListRequest;
import com.rallavik.android.library.requests.ConfigRequest;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;


public class PublicRequestsTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void configRequestReachesTheNumberOfActivities() throws Exception {
        User user = createUser("Cora", "Config");
        logIn(user);
        post(user, "Kayaking");
        List<String> answers = new ArrayList<>();
        // The anonymous subclass keeps the raw reply string in answers, which is what the waitFor
        // below watches.
        new ConfigRequest(context) {
            @Override
            protected void onSuccess(String response) {
                answers.add(response);
            }
        }.execute();
        waitFor(() -> !answers.isEmpty());
        // The single post made above is what makes the count 1.
        assertEquals(1, json(answers.get(0)).getInt("number_of_activities"));
    }

    @Test
    public void offsetListRequestListsNewUsersNewestFirstPageByPage() throws Exception {
        logIn(createUser("Ann", "One"));
        // Counting the logged-in user, eleven users are created here. Offset 0 is expected to
        // return the ten newest, User11 down to User2, and offset 10 the older rest.
        for (int i = 2; i <= 11; i++) {
            createUser("User" + i, "Many");
        }
        assertEquals("User11 User10 User9 User8 User7 User6 User5 User4 User3 User2", names(0));
        assertEquals("Ann Rallavik", names(10));
    }

    /**
     * Runs one OffsetListRequest at the given offset and returns the first names on that page, in
     * reply order, joined by spaces. Both error callbacks feed errors, so a failed request fails
     * the assertion instead of passing quietly as an empty string.
     */
    private String names(int offset) {
        List<String> names = new ArrayList<>();
        List<ErrorCode> errors = new ArrayList<>();
        OffsetListRequest request = new OffsetListRequest(context, offset);
        request.setCallback(new OffsetListRequest.OffsetListCallback() {
            @Override
            public void onListLoaded(List<User> users) {
                users.forEach(user -> names.add(user.getFirstName()));
            }

            @Override
            public void onException(Exception e) {
                // An exception carries no ErrorCode, so it is recorded as
                // OOPS_THERES_SOMETHING_WRONG to still fail the errors check.
                errors.add(ErrorCode.OOPS_THERES_SOMETHING_WRONG);
            }

            @Override
            public void onApiError(ErrorCode errorCode) {
                errors.add(errorCode);
            }
        });
        request.execute();
        // Waiting on the task status instead of on names lets an empty page or an error also end
        // the wait.
        waitFor(() -> request.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(List.of(), errors);
        return String.join(" ", names);
    }

    /** The user posts an activity starting in a day, as PostScreen's multipart save does. */
    private static void post(User user, String title) throws Exception {
        ActivityPost activity = new ActivityPost();
        activity.setTitle(title);
        // Starts 86,400,000 ms (one day) ahead and ends 90,000,000 ms ahead. The activity is
        // therefore upcoming and lasts 3,600,000 ms, one hour.
        activity.setStartSchedule(System.currentTimeMillis() + 86_400_000L);
        activity.setEndSchedule(System.currentTimeMillis() + 90_000_000L);
        // A null third argument sends the post with no photo.
        savePost(user, activity, null);
    }
}

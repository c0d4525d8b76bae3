/*
 * Robolectric tests drive RatingsScreen and RateUserScreen against the server reached through
 * call. Each test first creates users and ratings and logs a viewer in. It then opens the screen
 * for a user and waits until the RecyclerView shows a header row at position 0, followed by one
 * row per review. The helpers rate, open, row and text build that state and read the laid-out
 * rows. saveRating completes a rating form, and ratingOf reads back the rating and per-star
 * breakdown the server holds, so each test checks both the views and the stored records.
 */
package com.rallavik.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.rallavik.android.AppTest;
import com.rallavik.android.R;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.NotificationType;
import com.rallavik.api.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class RatingsScreenTest extends AppTest {

    /**
     * Sends one rating from rater about user as JSON with user_id, rating and comments fields,
     * using the rater's id for the call, then blocks until the clock has moved on.
     */
    private static void rate(User rater, User user, int stars, String comments) throws IOException {
        JSONObject rating = new JSONObject();
        rating.put("user_id", user.getId());
        rating.put("rating", stars);
        rating.put("comments", comments);
        // before is taken ahead of the call, so the wait below ends only once at least one
        // millisecond has passed since the request began.
        long before = System.currentTimeMillis();
        call("/rating/rate", rater.getId(), rating.toString());
        // the next rating gets a later timestamp, so newest-first is well defined
        waitFor(() -> System.currentTimeMillis() > before);
    }

    /**
     * Builds and sets up RatingsScreen. A null user leaves out the "User" extra, which the paged
     * test uses to open the logged-in user's own ratings.
     */
    private static ActivityController<RatingsScreen> open(User user) {
        Intent intent = new Intent();
        if (user != null) {
            // The user travels as its toString form, the same form new User(String) parses back in
            // the search test.
            intent.putExtra("User", user.toString());
        }
        return Robolectric.buildActivity(RatingsScreen.class, intent).setup();
    }

    /** Lays the list out and answers the holder's view at that position, or null. */
    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_reviews);
        // findViewHolderForAdapterPosition only finds bound holders, so the list is measured and
        // laid out by hand on every call. The 4000 pixel height leaves room for rows up to
        // position 11, which the paged test reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null means the position is not bound yet, and callers treat it as "not loaded" inside
        // waitFor.
        return holder == null ? null : holder.itemView;
    }

    /**
     * The id must name a TextView inside the given view; otherwise the cast or the null lookup
     * throws rather than returning empty text.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void ratingsShowAverageBreakdownAndReviewsNewestFirstAndHandBackTheAverage() throws IOException {
        User ann = createUser("Ann", "Lee");
        User bob = createUser("Bob", "Ng");
        User carl = createUser("Carl", "Ho");
        rate(bob, ann, 5, "Great hike");
        rate(carl, ann, 4, "Good company");
        logIn(createUser("Dave", "Wu"));

        ActivityController<RatingsScreen> controller = open(ann);
        RatingsScreen screen = controller.get();
        // Waits for row 2 so that both reviews are bound, and for non-empty average text, because
        // the header can bind before its numbers arrive.
        waitFor(() -> row(screen, 2) != null && text(row(screen, 0), R.id.tv_rating).length() > 0);

        View header = row(screen, 0);
        assertEquals("4.5", text(header, R.id.tv_rating));
        assertEquals("from 2 people", text(header, R.id.tv_rating_message));
        assertEquals("1", text(header, R.id.tv_five));
        assertEquals("1", text(header, R.id.tv_four));
        assertEquals("0", text(header, R.id.tv_one));
        // The bar's maximum is the number of raters and its progress the count for that star, so
        // here it shows 1 of 2.
        RoundCornerProgressBar five = header.findViewById(R.id.pb_five);
        assertEquals(2f, five.getMax(), 0f);
        assertEquals(1f, five.getProgress(), 0f);
        assertEquals(View.VISIBLE, header.findViewById(R.id.rl_leave_a_review).getVisibility());
        // Carl rated last, so newest-first puts him at position 1, straight after the header, with
        // Bob at 2.
        View newest = row(screen, 1);
        assertEquals("Carl Ho", text(newest, R.id.tv_name));
        assertEquals(4f, ((RatingBar) newest.findViewById(R.id.rating_bar)).getRating(), 0f);
        assertEquals("Good company", text(newest, R.id.tv_comments));
        assertEquals("moments ago", text(newest, R.id.tv_schedule));
        assertEquals("Bob Ng", text(row(screen, 2), R.id.tv_name));

        // Finishing hands the shown average back as the float extra average_rating with RESULT_OK.
        screen.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(4.5f, shadowOf(screen).getResultIntent().getFloatExtra("average_rating", 0f), 0f);
    }

    /** Fills RateUserScreen from the intent the ratings screen started, saves and waits for it to finish. */
    private static RateUserScreen saveRating(Intent intent, int stars, String comments) {
        // The form reads the rated user from the same intent the ratings screen built, so the test
        // runs the started activity itself.
        RateUserScreen rate = Robolectric.buildActivity(RateUserScreen.class, intent).setup().get();
        ((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(stars);
        ((EditText) rate.findViewById(R.id.et_comments)).setText(comments);
        // The toolbar button submits the rating. Waiting on isFinishing means the save answer has
        // come back, and the RESULT_OK check separates success from a screen closed some other
        // way.
        rate.findViewById(R.id.tv_toolbar_button).performClick();
        waitFor(rate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
        return rate;
    }

    /**
     * Asks as the rater; the answer carries UserRating only while that rater has rated the user,
     * next to a UserRatingBreakdown of per-star counts.
     */
    private static JSONObject ratingOf(User user, User rater) throws IOException {
        return json(call("/rating/get-rating-with-breakdown?user_id=" + user.getId() + "&rater_id=" + rater.getId(),
                rater.getId(), null));
    }

    @Test
    public void leavingAReviewStoresItNotifiesTheUserAndShowsItAsYourReview() throws IOException {
        User ann = createUser("Ann", "Lee");
        User bob = createUser("Bob", "Ng");
        logIn(bob);
        RatingsScreen screen = open(ann).get();
        waitFor(() -> row(screen, 0) != null && text(row(screen, 0), R.id.tv_rating).length() > 0);
        assertEquals("No ratings yet", text(row(screen, 0), R.id.tv_rating_message));

        row(screen, 0).findViewById(R.id.btn_leave_a_review).performClick();
        // The review button starts RateUserScreen for a result with request code 3000, and the
        // test then runs that form through saveRating.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RateUserScreen.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3000, started.requestCode);
        saveRating(started.intent, 4, "Fun walk");

        JSONObject stored = ratingOf(ann, bob);
        assertEquals(4, stored.getJSONObject("UserRating").getInt("rating"));
        assertEquals("Fun walk", stored.getJSONObject("UserRating").getString("comments"));
        // Ann is a fresh user, so the first notification at offset 0 is the one this rating
        // created, sent by Bob with type RATING.
        JSONObject notice = new JSONArray(call("/notification/get-notifications?offset=0", ann.getId(), null))
                .getJSONObject(0);
        assertEquals(NotificationType.RATING.getCode(), notice.getInt("type"));
        assertEquals(bob.getId(), notice.getLong("sender_id"));

        // Delivering RESULT_OK back to the ratings screen leads to the reload awaited on the next
        // line.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> row(screen, 0) != null && text(row(screen, 0), R.id.tv_rating).equals("4.0"));
        View header = row(screen, 0);
        assertEquals("from one person", text(header, R.id.tv_rating_message));
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_your_review).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.rl_leave_a_review).getVisibility());
        assertEquals("Bob Ng", text(header, R.id.tv_your_review_name));
        assertEquals("Fun walk", text(header, R.id.tv_your_review_comments));
        // A count of 1 is only the header: the viewer's own rating appears in the your-review
        // block, not as a list row.
        assertEquals(1, screen.<RecyclerView>findViewById(R.id.rv_reviews).getAdapter().getItemCount());
        screen.finish();
        assertEquals(4f, shadowOf(screen).getResultIntent().getFloatExtra("average_rating", 0f), 0f);
    }

    @Test
    public void yourRatingCanBeEditedAndDeletedFromItsMenu() throws IOException {
        User ann = createUser("Ann", "Lee");
        User bob = createUser("Bob", "Ng");
        rate(bob, ann, 5, "Great hike");
        logIn(bob);
        RatingsScreen screen = open(ann).get();
        waitFor(() -> row(screen, 0) != null
                && row(screen, 0).findViewById(R.id.ll_your_review).getVisibility() == View.VISIBLE);

        // The menu icon on the your-review block opens a dialog whose entries are ll_edit and
        // ll_delete.
        row(screen, 0).findViewById(R.id.iv_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        // The edit intent opens the form filled with the stored 5 stars and comment, so that
        // intent must carry the existing rating.
        RateUserScreen form = Robolectric.buildActivity(RateUserScreen.class, edit.intent).setup().get();
        assertEquals(5f, ((RatingBar) form.findViewById(R.id.rating_bar)).getRating(), 0f);
        assertEquals("Great hike", ((EditText) form.findViewById(R.id.et_comments)).getText().toString());
        saveRating(edit.intent, 2, "Too fast");
        JSONObject stored = ratingOf(ann, bob);
        assertEquals("Too fast", stored.getJSONObject("UserRating").getString("comments"));
        // Editing moves the single rating from the five bucket to the two bucket instead of adding
        // a second rating.
        assertEquals(1, stored.getJSONObject("UserRatingBreakdown").getInt("two"));
        assertEquals(0, stored.getJSONObject("UserRatingBreakdown").getInt("five"));
        shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_OK, null);
        waitFor(() -> text(row(screen, 0), R.id.tv_your_review_comments).equals("Too fast"));

        row(screen, 0).findViewById(R.id.iv_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.are_you_sure_that_you_want_to_delete_your_rating),
                shadowOf(confirm).getMessage().toString());
        // Confirming the alert deletes the rating and reloads the list.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the reload binds the header before its breakdown arrives: wait for the breakdown's text
        waitFor(() -> row(screen, 0) != null
                && text(row(screen, 0), R.id.tv_rating_message).equals("No ratings yet"));
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.ll_your_review).getVisibility());
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.rl_leave_a_review).getVisibility());
        // Once deleted, the server's answer for Bob has no UserRating at all.
        assertFalse(ratingOf(ann, bob).has("UserRating"));
    }

    @Test
    public void ownRatingsWithoutAUserArePagedToTheEndAndOfferNoReview() throws IOException {
        User ann = createUser("Ann", "Lee");
        for (int i = 0; i < 11; i++) {
            rate(createUser("Pat" + i, "Kim"), ann, 3, "ok");
        }
        logIn(ann);
        RatingsScreen screen = open(null).get();
        RecyclerView list = screen.findViewById(R.id.rv_reviews);
        // the header and 11 reviews: two pages of 10
        waitFor(() -> row(screen, 0) != null && list.getAdapter().getItemCount() == 12
                && text(row(screen, 0), R.id.tv_rating).length() > 0);
        View header = row(screen, 0);
        assertEquals("from 11 people", text(header, R.id.tv_rating_message));
        assertEquals(View.GONE, header.findViewById(R.id.rl_leave_a_review).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.ll_your_review).getVisibility());
        // Pat10 rated last, so newest-first puts that review at position 1 and Pat0 at 11, the
        // last row from the second page.
        assertEquals("Pat10 Kim", text(row(screen, 1), R.id.tv_name));
        assertEquals("Pat0 Kim", text(row(screen, 11), R.id.tv_name));
    }

    /**
     * shownBefore is the toast count taken before the action, so an older toast with the same text
     * cannot satisfy the wait.
     */
    private static void waitForToast(String text, int shownBefore) {
        waitFor(() -> ShadowToast.shownToastCount() > shownBefore);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingErrorsShowTheirMessageAndChangeNothing() throws IOException {
        User ann = createUser("Ann", "Lee");
        User bob = createUser("Bob", "Ng");
        logIn(bob);
        // A copy of Ann with id 99999, a user the test expects the server not to have, so saving a
        // rating for it fails.
        User gone = new User(ann.toString());
        gone.setId(99999);
        RateUserScreen failing = Robolectric.buildActivity(RateUserScreen.class,
                new Intent().putExtra("User", gone.toString())).setup().get();
        ((RatingBar) failing.findViewById(R.id.rating_bar)).setRating(3);
        failing.findViewById(R.id.tv_toolbar_button).performClick();
        waitForToast(ErrorCode.OOPS_THERES_SOMETHING_WRONG.getMessage(), 0);
        // On failure the form stays open and the server stores nothing for Bob.
        assertFalse(failing.isFinishing());
        assertFalse(ratingOf(ann, bob).has("UserRating"));

        // a rating deleted elsewhere while the list shows it
        rate(bob, ann, 5, "Great hike");
        RatingsScreen screen = open(ann).get();
        waitFor(() -> row(screen, 0) != null
                && row(screen, 0).findViewById(R.id.ll_your_review).getVisibility() == View.VISIBLE);
        // The toast count is taken before the failing delete, so only that delete's toast is
        // matched.
        int toasts = ShadowToast.shownToastCount();
        // Deleting straight through the endpoint leaves the screen showing a rating the server no
        // longer has.
        call("/rating/delete", bob.getId(), ratingOf(ann, bob).getJSONObject("UserRating").toString());
        row(screen, 0).findViewById(R.id.iv_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(ErrorCode.OOPS_THERES_SOMETHING_WRONG.getMessage(), toasts);
        // The failed delete leaves Bob's review block on screen unchanged.
        assertEquals(View.VISIBLE, row(screen, 0).findViewById(R.id.ll_your_review).getVisibility());
    }
}

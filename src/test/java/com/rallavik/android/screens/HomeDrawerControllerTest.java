/*
 * Tests the home screen's navigation drawer under Robolectric against a live backend. Before
 * starting HomeScreen, they seed state through the API: two team dailies from a temporary data
 * file, and ratings from other users. Because the drawer's counts, rating and photo arrive
 * asynchronously, each check first waits with waitFor. Each entry is then tapped, and the intent
 * it started is read from the activity shadow. The second test changes server data after the first
 * load, calls onRefresh, and checks that the drawer hides what is gone. It also checks that the
 * rate button falls back to a web store link when only that link resolves.
 */
package com.rallavik.android.screens;

import static com.rallavik.android.screens.HomeScreenTest.located;
import static com.rallavik.android.screens.HomeScreenTest.startHome;
import static com.rallavik.android.screens.HomeScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.rallavik.android.AppTest;
import com.rallavik.android.R;
import com.rallavik.api.model.User;
import com.rallavik.server.BackendServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class HomeDrawerControllerTest extends AppTest {

    /** Restarts the server with two daily messages from the team, as a data file gives them. */
    private void startServerWithDailies() throws IOException {
        // The data file lives only for this JVM run; deleteOnExit removes it when the JVM exits.
        File data = File.createTempFile("dailies", ".json");
        data.deleteOnExit();
        Files.writeString(data.toPath(), "{\"dailies\": [{\"title\": \"Hi\"}, {\"title\": \"Hello\"}]}");
        // The port is read before stopping so that the restarted server listens exactly where the
        // old one did.
        int port = server.getPort();
        server.stop();
        // Reassigns the inherited server field, so later stop calls in the same test act on the
        // new instance.
        server = BackendServer.start(port, data.getPath());
    }

    /**
     * Sends the rating with empty comments and returns the raw response body; the second test
     * parses it for the "UserRating" object it needs to delete the rating later.
     */
    private static String rate(User rater, User user, int stars) throws IOException {
        return call("/rating/rate", rater.getId(),
                "{\"user_id\": " + user.getId() + ", \"rating\": " + stars + ", \"comments\": \"\"}");
    }

    /**
     * Turns IOException into AssertionError, so a failed request fails the test and callers such
     * as the waitFor condition need no throws clause.
     */
    private static int dailyNumber(User user) {
        try {
            return json(call("/daily/get-number", user.getId(), null)).getInt("number");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * getNextStartedActivity pops the shadow's queue of started intents, so each tap returns only
     * the intent its own click produced, or null if the click started nothing.
     */
    private static Intent tap(HomeScreen screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void drawerShowsTheAccountRatingAndDailiesAndOpensEachScreen() throws Exception {
        // The server must be restarted before any user is created or the screen started, since the
        // restart replaces all server state with the file's data.
        startServerWithDailies();
        User ann = located(createUser("Ann", "Lee"));
        // Ratings of 4 and 5 average (4 + 5) / 2 = 4.5, which the asserts below expect as the text
        // "4.50 - " and a 4.5-star bar.
        rate(createUser("Bob", "Tan"), ann, 4);
        rate(createUser("Cara", "Lim"), ann, 5);
        HomeScreen screen = startHome(ann);
        View drawer = screen.findViewById(R.id.navigation);
        View badge = screen.findViewById(R.id.tv_daily_number);
        // The daily count and the ratings block load separately, so the test waits for both before
        // reading either.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && drawer.findViewById(R.id.ll_ratings).getVisibility() == View.VISIBLE);
        // "2" is the number of dailies in the data file written by startServerWithDailies.
        assertEquals("2", text(drawer, R.id.tv_daily_number));
        assertEquals("4.50 - ", text(drawer, R.id.tv_rating));
        assertEquals(4.5f, ((RatingBar) drawer.findViewById(R.id.rating_bar)).getRating(), 0.01f);
        assertEquals(View.GONE, drawer.findViewById(R.id.tv_no_ratings_yet).getVisibility());
        assertEquals("Ann Lee", text(drawer, R.id.tv_account_name));
        ImageView photo = drawer.findViewById(R.id.iv_account_photo);
        // The account photo is set asynchronously, after the text fields.
        waitFor(() -> photo.getDrawable() != null);
        assertEquals("Version 1.0", text(drawer, R.id.tv_version));

        Intent profile = tap(screen, R.id.tv_account_name);
        assertEquals(ProfileScreen.class.getName(), profile.getComponent().getClassName());
        // The "User" extra holds the user as JSON; rebuilding it with the User(String) constructor
        // shows that it names Ann.
        assertEquals(ann.getId(), new User(profile.getStringExtra("User")).getId());
        assertEquals(ProfileScreen.class.getName(), tap(screen, R.id.iv_account_photo).getComponent().getClassName());
        assertEquals(PostScreen.class.getName(), tap(screen, R.id.btn_post_an_activity).getComponent().getClassName());
        assertEquals(RatingsScreen.class.getName(), tap(screen, R.id.btn_ratings).getComponent().getClassName());
        assertEquals(DailyScreen.class.getName(), tap(screen, R.id.btn_daily).getComponent().getClassName());
        // Opening the dailies hides the badge at once, while the server's count of unread dailies
        // only reaches 0 later, hence the wait on the next line.
        assertEquals(View.GONE, badge.getVisibility());
        waitFor(() -> dailyNumber(ann) == 0);
        assertEquals(QuoteOfTheDayScreen.class.getName(), tap(screen, R.id.btn_quote_of_the_day).getComponent().getClassName());
        assertEquals(ContactUsScreen.class.getName(), tap(screen, R.id.btn_contact_us).getComponent().getClassName());
        assertEquals(TermsScreen.class.getName(), tap(screen, R.id.tv_terms_of_service).getComponent().getClassName());
        assertEquals(SpecialThanksScreen.class.getName(), tap(screen, R.id.tv_special_thanks).getComponent().getClassName());

        // With Robolectric's default settings, an intent starts even if no app could handle it, so
        // here the button yields its market: link.
        Intent store = tap(screen, R.id.btn_rate_rallavik);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.rallavik.android", store.getDataString());
        Intent share = tap(screen, R.id.btn_share_rallavik);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Share Rallavik", share.getStringExtra(Intent.EXTRA_TITLE));
        // The share button wraps an ACTION_SEND intent in a chooser; the inner intent travels as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void refreshedDrawerHidesRemovedRatingsAndReadDailiesAndRateFallsBackToTheWeb() throws Exception {
        startServerWithDailies();
        User ann = located(createUser("Ann", "Lee"));
        User bob = createUser("Bob", "Tan");
        // The rating object from the rate response is kept verbatim, because the delete call below
        // takes it as its body.
        String rating = json(rate(bob, ann, 3)).getJSONObject("UserRating").toString();
        HomeScreen screen = startHome(ann);
        View badge = screen.findViewById(R.id.tv_daily_number);
        View ratings = screen.findViewById(R.id.navigation).findViewById(R.id.ll_ratings);
        waitFor(() -> badge.getVisibility() == View.VISIBLE && ratings.getVisibility() == View.VISIBLE);

        call("/rating/delete", bob.getId(), rating);
        // Marks every daily as opened for Ann, so the refreshed badge should disappear.
        call("/daily/opened-dailies", ann.getId(), "");
        // onRefresh reloads the drawer data from the server; nothing is pushed to the screen
        // otherwise.
        screen.onRefresh();
        waitFor(() -> badge.getVisibility() == View.GONE && ratings.getVisibility() == View.GONE);
        // With no ratings left, the placeholder text replaces the hidden ratings block.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_ratings_yet).getVisibility());

        // Only the https store URL gets a resolving activity, registered as a fake browser with
        // the package manager shadow.
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.rallavik.android");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // checkActivities(true) makes Robolectric reject intents that nothing resolves. The
        // market: link then fails, and the assertion expects the screen to start the web URL
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, tap(screen, R.id.btn_rate_rallavik).getData());
    }
}

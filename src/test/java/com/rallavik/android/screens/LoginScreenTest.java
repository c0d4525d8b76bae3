/*
 * Exercises the launcher login screen under Robolectric: where it goes with or without a stored
 * session and Facebook token, how view links are routed, and the Facebook login followed by
 * Account Kit e-mail verification. The private helpers chain together. logInWithFacebook taps the
 * button, answers the Facebook request through facebookResult and returns the Account Kit request
 * the screen then starts. That request goes back to the test or to verify, which feeds a result in
 * through receiveResult. UserSession and the current AccessToken are static state, so each test
 * sets them before building the activity, because the screen decides during setup.
 */
package com.rallavik.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.login.LoginManager;
import com.rallavik.android.AppTest;
import com.rallavik.android.R;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.api.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class LoginScreenTest extends AppTest {

    @Test
    public void launcherShowsFacebookButtonWithoutSessionAndOpensHomeWithOne() {
        // On a first launch with no session, the Facebook button must be visible and no other
        // activity may be started.
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_facebook).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());

        User user = new User();
        user.setId(5);
        // A session with an id and a current Facebook token together count as logged in. The next
        // test shows that a session alone does not.
        UserSession.getInstance(RuntimeEnvironment.getApplication()).copyFrom(user);
        AccessToken.setCurrentAccessToken(new AccessToken("token", "55"));
        // A second activity is built because the launcher only checks the session while it is
        // being set up.
        LoginScreen again = Robolectric.buildActivity(LoginScreen.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launcherLogsOutASessionWithoutFacebookToken() throws Exception {
        UserSession session = UserSession.getInstance(RuntimeEnvironment.getApplication());
        session.copyFrom(createUser("Tia", "Lone"));

        // Only the session is set here and no token, so the launcher is expected to log the
        // session out rather than go home.
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();

        assertFalse(session.isLoggedIn());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_facebook).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void launchLinkOpensItsActivityOrProfileOnceAndNonNumericIsIgnored() throws Exception {
        logIn(createUser("Lin", "Kay"));

        // The link's query names the target. hike=12 opens ActivityScreen with the string extra
        // activity_id "12".
        Intent next = launch("https://rallavik.com/?hike=12");
        assertEquals(ActivityScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("activity_id"));
        // A plain launch right after the link goes home, which shows the link is acted on once and
        // not remembered.
        assertEquals(HomeScreen.class.getName(), launch(null).getComponent().getClassName());

        next = launch("https://rallavik.com/?user=7");
        assertEquals(ProfileScreen.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("id"));
        assertEquals(HomeScreen.class.getName(), launch(null).getComponent().getClassName());

        // A hike value that is not a number falls through to the normal home start.
        assertEquals(HomeScreen.class.getName(), launch("https://rallavik.com/?hike=abc").getComponent().getClassName());
    }

    @Test
    public void facebookLoginOfVerifiedUserOpensHomeAndCancelShowsButtonAgain() throws Exception {
        User user = createUser("Fay", "Book");
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        View button = screen.findViewById(R.id.btn_facebook);

        // The button hides while the login is in flight. A cancelled result with no data must
        // bring it back.
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        facebookResult(screen, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        facebookResult(screen, Activity.RESULT_OK, user);
        // The session is filled in asynchronously after the login answer, so the test polls
        // instead of checking at once.
        waitFor(() -> UserSession.getInstance(screen).isLoggedIn());

        assertEquals(user.getId(), UserSession.getInstance(screen).getId());
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unverifiedEmailIsVerifiedWithAccountKitThenHomeOpens() throws Exception {
        User user = new User();
        user.setFirstName("Eve");
        user.setLastName("New");
        user.setFacebookId(424242);
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();

        // This user has a Facebook id but no e-mail, so after Facebook the screen starts Account
        // Kit, and the session stays logged out until verification succeeds.
        IntentForResult verification = logInWithFacebook(screen, user);
        assertFalse(UserSession.getInstance(screen).isLoggedIn());

        // A successful Account Kit result carries the e-mail address that was verified.
        shadowOf(screen).receiveResult(verification.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, AccountKitLoginResult.success("eve@example.com")));
        waitFor(() -> UserSession.getInstance(screen).isLoggedIn());

        long id = UserSession.getInstance(screen).getId();
        // The stored user is read back from the server, to show that the name, Facebook id and
        // e-mail were saved and the e-mail marked verified.
        JSONObject stored = json(call("/user/get?id=" + id, id, null));
        assertEquals("Eve", stored.getString("first_name"));
        assertEquals(424242, stored.getLong("facebook_id"));
        assertEquals("eve@example.com", stored.getString("email"));
        assertTrue(stored.getBoolean("is_email_verified"));
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledOrFailedVerificationLogsOutOfFacebookWithItsMessage() throws Exception {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        User user = new User();
        user.setFacebookId(515151);

        // The same user goes through two rounds. Each verify call must leave the screen at its
        // logged-out start so the button can be tapped again.
        verify(screen, logInWithFacebook(screen, user), AccountKitLoginResult.cancelled());
        assertEquals(screen.getString(R.string.email_verification_cancelled), ShadowToast.getTextOfLatestToast());

        verify(screen, logInWithFacebook(screen, user),
                AccountKitLoginResult.failure(new AccountKitError(AccountKitError.Type.INTERNAL_ERROR)));
        assertEquals(screen.getString(R.string.email_verification_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Delivers the verification result and checks the screen is back at its logged-out start. */
    private static void verify(LoginScreen screen, IntentForResult verification, AccountKitLoginResult result) {
        shadowOf(screen).receiveResult(verification.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, result));
        // A cancelled or failed verification must also log out of Facebook, so the test waits for
        // the current token to clear.
        waitFor(() -> AccessToken.getCurrentAccessToken() == null);
        assertFalse(UserSession.getInstance(screen).isLoggedIn());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_facebook).getVisibility());
    }

    /** Taps the button, answers the Facebook login and waits for the Account Kit e-mail login to start. */
    private static IntentForResult logInWithFacebook(LoginScreen screen, User user) {
        screen.findViewById(R.id.btn_facebook).performClick();
        facebookResult(screen, Activity.RESULT_OK, user);
        // A one-element array lets the polled lambda store the intent it finds, because locals
        // captured by lambdas must be effectively final.
        IntentForResult[] started = new IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        assertEquals(AccountKitActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // Account Kit must be started for result with this request code, which the screen later
        // uses to match the answer.
        assertEquals(992, started[0].requestCode);
        return started[0];
    }

    /** Answers the Facebook login the button started, as the sign-in service would. */
    private static void facebookResult(LoginScreen screen, int resultCode, User user) {
        // The next activity started for result must be the Facebook login, identified by
        // LoginManager's request code.
        IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, login.requestCode);
        Intent data = null;
        // A null user gives null data, which is what a cancelled login returns.
        if (user != null) {
            // The Facebook id goes in as a string, next to the user's first and last names.
            data = new Intent()
                    .putExtra(LoginManager.EXTRA_FACEBOOK_ID, String.valueOf(user.getFacebookId()))
                    .putExtra(LoginManager.EXTRA_FIRST_NAME, user.getFirstName())
                    .putExtra(LoginManager.EXTRA_LAST_NAME, user.getLastName());
        }
        shadowOf(screen).receiveResult(login.intent, resultCode, data);
    }

    /** Starts the launcher with the link (or none) and answers where it went. */
    private static Intent launch(String link) {
        // With no link the launch looks like a launcher tap (ACTION_MAIN). With a link it becomes
        // ACTION_VIEW on the parsed Uri.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class, intent).setup().get();
        // The first activity the launcher started during setup is the answer.
        return shadowOf(screen).getNextStartedActivity();
    }
}

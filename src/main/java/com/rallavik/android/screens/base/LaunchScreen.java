/*
 * Startup activity that decides the first real screen. With a connection it reads the Firebase
 * dynamic link from the launch intent and stores any "hike" or "user" id from it in the session;
 * without one, or after the link lookup, it checks the account. A logged-in session with a current
 * Facebook access token opens the next screen; a session without a token is cleared, and a token
 * without a session is logged out of Facebook. openNextScreen prefers a pending activity id, then
 * a pending user id, then home, and resets the used id to 0.
 */
package com.rallavik.android.screens.base;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.rallavik.api.model.User;
import com.rallavik.android.R;
import com.rallavik.android.library.LoadingDialog;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.internet.InternetUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class LaunchScreen extends BaseSyncScreen {

    //<editor-fold desc="Logic">
    private UserSession session;
    /**
     * Shows the "checking account" message while the link lookup and account check run.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = UserSession.getInstance(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(R.string.checking_account);

        if (InternetUtils.isConnected(this)) {
            // The dialog opens in fetchDynamicLink and is dismissed in checkAccount or
            // openNextScreen.
            fetchDynamicLink();
        } else {
            checkAccount();
        }
    }

    private void fetchDynamicLink() {
        showProgress();

        // Registering with this activity scopes the listeners to it, so the result is not delivered
        // once the activity has stopped.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        handleDynamicLink(data);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed lookup goes on as a launch without a link.
                        handleDynamicLink(null);
                    }
                });
    }

    private void handleDynamicLink(PendingDynamicLinkData dynamicLink) {
        Uri deepLink = null;
        if (dynamicLink != null) {
            deepLink = dynamicLink.getLink();
        }

        if (deepLink != null) {
            // Example: a link with hike=42 stores 42 as the activity to open; a missing or empty
            // parameter stores nothing.
            String activityString = deepLink.getQueryParameter("hike");
            if (activityString != null && !activityString.equals("")) {
                try {
                    // A value that is not a long, such as "abc", throws and is caught, leaving the
                    // stored id as it was.
                    long id = Long.parseLong(activityString);
                    session.setActivityToOpen(id);
                } catch (Exception e) {
                }
            }

            String userString = deepLink.getQueryParameter("user");
            if (userString != null && !userString.equals("")) {
                try {
                    long id = Long.parseLong(userString);
                    session.setUserToOpen(id);
                } catch (Exception e) {
                }
            }
        }

        // Runs whether or not a link was found.
        checkAccount();
    }

    private void checkAccount() {
        UserSession session = UserSession.getInstance(this);

        if (session.isLoggedIn()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            // A logged-in session leads on only when Facebook still has a current access token.
            if (accessToken != null) {
                openNextScreen();
            } else {
                // A session without a token is cleared, and no screen is opened here.
                session.logout();
            }
        } else {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                // Drops a leftover Facebook login that has no matching session.
                LoginManager.getInstance().logOut();
            }
        }

        hideProgress();
    }

    protected void showProgress() {
        loadingDialog.show();
    }

    protected void hideProgress() {
        loadingDialog.dismiss();
    }
    //</editor-fold>

    //<editor-fold desc="User Api">
    public void onUserFetched(User user) {
        UserSession session = UserSession.getInstance(this);
        // Copies the fetched user into the session, and the logged-in check that follows reads the
        // updated session.
        session.copyFrom(user);

        if (session.isLoggedIn()) {
            openNextScreen();
        }
    }
    //</editor-fold>

    private void openNextScreen() {
        hideProgress();

        // An activity id wins over a user id when both are set; only values above 0 count.
        if (session.getActivityToOpen() > 0) {
            Navigator.openActivityFromNotification(this, session.getActivityToOpen());
            // Reset after use so a later launch does not open the same screen again.
            session.setActivityToOpen(0);
        } else if (session.getUserToOpen() > 0) {
            // These two branches start a screen without finishing this one, while openHome clears
            // the task and finishes it.
            Navigator.openProfileById(this, session.getUserToOpen());
            session.setUserToOpen(0);
        } else {
            Navigator.openHome(this);
        }
    }
}

/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service that can't run here). A login
 * starts com.facebook.FacebookActivity for request code LOGIN_REQUEST_CODE; the host answers it,
 * and the result reaches the registered FacebookCallback through the activity's onActivityResult
 * and CallbackManager:
 * - RESULT_OK with the String extras EXTRA_FACEBOOK_ID, EXTRA_FIRST_NAME and EXTRA_LAST_NAME: the
 *   user's token and Profile become current and onSuccess gets the LoginResult;
 * - RESULT_CANCELED: onCancel;
 * - anything else (or RESULT_OK without an id): onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    public static final int LOGIN_REQUEST_CODE = 64206;

    /** The login request: the read permissions asked for (String ArrayList). */
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    /** The login result: the user's Facebook id (String). */
    public static final String EXTRA_FACEBOOK_ID = "com.facebook.login.FACEBOOK_ID";
    /** The login result: the user's first name (String). */
    public static final String EXTRA_FIRST_NAME = "com.facebook.login.FIRST_NAME";
    /** The login result: the user's last name (String). */
    public static final String EXTRA_LAST_NAME = "com.facebook.login.LAST_NAME";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                deliverResult(resultCode, data, callback);
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
        AccessToken.setCurrentAccessToken(null);
    }

    private void deliverResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        String userId = data != null ? data.getStringExtra(EXTRA_FACEBOOK_ID) : null;
        if (resultCode != Activity.RESULT_OK || userId == null) {
            callback.onError(new FacebookException("Facebook login failed"));
            return;
        }
        Profile.setCurrentProfile(new Profile(userId, data.getStringExtra(EXTRA_FIRST_NAME), data.getStringExtra(EXTRA_LAST_NAME)));
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), userId);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}

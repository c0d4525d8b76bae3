/*
 * Runs sign-in: Facebook login, then a server profile lookup, then an email check when the
 * profile's email is unverified. A click on the Facebook button registers this screen as the login
 * callback; onSuccess asks the Graph API for the user's id and name, and onCompleted turns that
 * into a User and sends ProfileRequest. A verified profile goes straight to onUserFetched;
 * otherwise Account Kit email verification starts and its result feeds ProfileUpdateRequest. Each
 * failure logs out of Facebook and brings the button back, and showLoginButton and
 * showLoadingIndicator switch between the button and the spinner.
 */
package com.rallavik.android.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.rallavik.android.R;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.api.profile.ProfileRequest;
import com.rallavik.android.library.api.profile.ProfileUpdateRequest;
import com.rallavik.android.library.internet.InternetUtils;
import com.rallavik.android.login.AccountKitLoginHandler;
import com.rallavik.android.screens.base.LaunchScreen;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.User;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONObject;

import java.util.Arrays;

public class LoginScreen extends LaunchScreen implements View.OnClickListener, FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback, AccountKitLoginHandler.LoginListener, ProfileRequest.ProfileCallback, ProfileUpdateRequest.ProfileUpdateCallback {

    /**
     * Created only on a Facebook button click; onActivityResult forwards results to it once it is
     * non-null.
     */
    private CallbackManager callbackManager;
    private LoginButton facebookButton;

    private AccountKitLoginHandler emailVerifier;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Held between onProfileLoaded and onEmailVerified, so the verified email can be put on it
     * before the update request.
     */
    private User profile;
    private TextView needHelpLink;
    private AccessTokenTracker tokenTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_login);
        facebookButton = (LoginButton) findViewById(R.id.btn_facebook);
        facebookButton.setReadPermissions(Arrays.asList("public_profile"));
        facebookButton.setOnClickListener(this);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loading);
        loadBanner();
        // Whenever the Facebook token becomes null, as after a logout, the button comes back; the
        // tracker is stopped in onDestroy.
        tokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken == null) {
                    showLoginButton();
                }
            }
        };
        showLoginButton();
        setupHelpLink();
    }

    private void loadBanner() {
        // Center-crops the banner, then rounds its corners with a 10 px radius.
        RequestOptions options = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(10));
        ImageView image = (ImageView) findViewById(R.id.iv_banner);
        Glide.with(this).load(R.drawable.login_banner).apply(options).into(image);
    }

    private void showLoginButton() {
        facebookButton.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
    }

    private void showLoadingIndicator() {
        facebookButton.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void setupHelpLink() {
        needHelpLink = (TextView) findViewById(R.id.tv_need_help);
        needHelpLink.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Needs both a click on this button and a connection per InternetUtils; with a token
        // already present this listener does nothing more.
        if (v.getId() == R.id.btn_facebook && InternetUtils.checkConnection(this)) {
            boolean logged = AccessToken.getCurrentAccessToken() != null;
            if (!logged) {
                showLoadingIndicator();
                callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(callbackManager, this);
            }
        }
        // Checked separately from the Facebook branch, so the help link works whatever the
        // connection state.
        if (needHelpLink != null && needHelpLink.getId() == v.getId()) {
            Navigator.openContactUs(this);
        }
    }

    public void fetchFacebookProfile(LoginResult loginResult) {
        // With no current token the flow stops and the button shows again; only id, first name and
        // last name are requested.
        if (AccessToken.getCurrentAccessToken() != null) {
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,first_name,last_name");
            showLoadingIndicator();
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), this);
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            showLoginButton();
        }
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        User user = new User();
        // optString yields an empty string for a missing key, so absent name or email fields
        // become empty strings on the User.
        user.setFirstName(object.optString("first_name"));
        user.setLastName(object.optString("last_name"));
        user.setEmail(object.optString("email"));
        String userId = object.optString("id");
        // The Facebook id is parsed only when present; gender maps male to M and female to F and
        // stays unset for any other value.
        if (!userId.equals("")) {
            user.setFacebookId(Long.parseLong(userId));
        }
        String gender = object.optString("gender");
        if (gender.equals("male")) {
            user.setGender("M");
        } else if (gender.equals("female")) {
            user.setGender("F");
        }
        showLoadingIndicator();
        ProfileRequest getProfileTask = new ProfileRequest(this, user);
        getProfileTask.setCallback(this);
        getProfileTask.execute();
    }

    @Override
    public void onSuccess(LoginResult result) {
        fetchFacebookProfile(result);
    }

    @Override
    public void onCancel() {
        showLoginButton();
    }

    @Override
    public void onError(FacebookException e) {
        ToastUtils.showMessage(this, e.getMessage());
        showLoginButton();
    }

    @Override
    public void onProfileLoaded(User user) {
        // A verified email ends sign-in through onUserFetched; otherwise the profile is kept and
        // the email check runs as a separate activity under request code 992, whose result comes
        // back through onActivityResult.
        if (user.isEmailVerified()) {
            onUserFetched(user);
        } else {
            profile = user;
            emailVerifier = new AccountKitLoginHandler(this);
            Intent intent = new Intent(this, AccountKitActivity.class);
            intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.EMAIL, AccountKitActivity.ResponseType.TOKEN).build());
            startActivityForResult(intent, 992);
        }
    }

    @Override
    public void onProfileError(Exception e) {
        ToastUtils.showMessage(this, e.getMessage());
        // Logging out of Facebook here, as in the other failure callbacks, makes the next tap
        // start a new login.
        LoginManager.getInstance().logOut();
        showLoginButton();
    }

    @Override
    public void onProfileApiError(ErrorCode error) {
        ToastUtils.showError(this, error);
        LoginManager.getInstance().logOut();
        showLoginButton();
    }

    @Override
    public void onEmailVerified(String email) {
        // Uses the profile stored in onProfileLoaded, which is set before the verification
        // activity starts.
        profile.setEmail(email);
        ProfileUpdateRequest profileUpdateTask = new ProfileUpdateRequest(this, profile);
        profileUpdateTask.setCallback(this);
        profileUpdateTask.execute();
    }

    @Override
    public void onEmailVerificationFailed() {
        LoginManager.getInstance().logOut();
        showLoginButton();
        ToastUtils.showMessageRes(this, R.string.email_verification_failed);
    }

    @Override
    public void onEmailVerificationCancelled() {
        LoginManager.getInstance().logOut();
        showLoginButton();
        ToastUtils.showMessageRes(this, R.string.email_verification_cancelled);
    }

    @Override
    public void onProfileUpdated(User user) {
        onUserFetched(user);
    }

    @Override
    public void onUpdateError(Exception e) {
        LoginManager.getInstance().logOut();
        showLoginButton();
    }

    @Override
    public void onUpdateApiError(ErrorCode error) {
        LoginManager.getInstance().logOut();
        showLoginButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both handlers receive every result; each is skipped until its own step of the flow has
        // created it.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (emailVerifier != null) {
            emailVerifier.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tokenTracker.stopTracking();
    }
}

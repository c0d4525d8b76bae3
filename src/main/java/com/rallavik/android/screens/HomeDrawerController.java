/*
 * Runs the home screen's navigation drawer and toolbar. The constructor finds the views on the
 * HomeScreen activity, wires the drawer toggle, registers this object as click listener for the
 * drawer entries, and fills the account photo and name from the UserSession. One onClick routes
 * every one of those clicks to a Navigator screen, the store, sharing or logout. Three
 * asynchronous requests report back through the listener interfaces this class implements: the
 * daily badge count to onDailyNumberLoaded, the rating summary to onSummary, and the logout result
 * to onSuccess, onFailure or onCancel.
 */
package com.rallavik.android.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.DailyNumber;
import com.rallavik.api.model.Rating;
import com.rallavik.api.model.RatingSummary;
import com.rallavik.android.R;
import com.rallavik.android.library.AppInfo;
import com.rallavik.android.library.ImageLoader;
import com.rallavik.android.library.LoadingDialog;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.rating.GetUserRatingSummary;
import com.rallavik.android.library.request.daily.FriendDetailRequest;
import com.rallavik.android.library.request.daily.FriendRemoveRequest;
import com.rallavik.android.library.request.notification.StatusRequest;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.android.util.ShareHelper;
import com.willy.ratingbar.ScaleRatingBar;

public class HomeDrawerController implements View.OnClickListener,
        FriendDetailRequest.FriendDetailListener,
        StatusRequest.StatusListener,
        GetUserRatingSummary.Listener {

    //<editor-fold desc="Fields">
    private HomeScreen homeScreen;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    /**
     * Handles the toolbar's drawer icon once added as a drawer listener; syncDrawerState and
     * onConfigChanged null-check it before use.
     */
    private ActionBarDrawerToggle drawerToggle;

    private NavigationView navigationView;
    /**
     * Created only in logout; onSuccess, onFailure and onCancel dismiss it, so they depend on
     * logout having run first.
     */
    private LoadingDialog loadingDialog;
    private RelativeLayout dailyButton;
    private TextView dailyNumber;
    private LinearLayout contactButton;
    private LinearLayout rateButton;
    private LinearLayout shareButton;

    private UserSession session;
    private LinearLayout postActivityButton;
    private LinearLayout ratingsButton;
    /**
     * Last summary from onSummary; null until the first one arrives, and updateRatings treats null
     * like an average of zero.
     */
    private RatingSummary ratingSummary;
    private LinearLayout quoteButton;
    //</editor-fold>

    //<editor-fold desc="Setup">
    public HomeDrawerController(HomeScreen homeScreen) {
        this.homeScreen = homeScreen;
        session = UserSession.getInstance(homeScreen);

        // setupToolbar has to come first because it assigns drawerLayout and navigationView, which
        // the later setup steps and onClick use.
        setupToolbar();
        setupButtons();
        setupFooter();
        setupAccountPhoto();
        setupAccountName();
    }

    /**
     * dailyButton and dailyNumber are assigned only here, not in the constructor, so
     * onDailyNumberLoaded and the daily click handling rely on this having run first.
     */
    public void showDaily() {
        setupDaily();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) homeScreen.findViewById(R.id.toolbar);
        // After setSupportActionBar, getSupportActionBar refers to this toolbar's bar, so the
        // title can be hidden on it.
        homeScreen.setSupportActionBar(toolbar);
        homeScreen.getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = (DrawerLayout) homeScreen.findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) homeScreen.findViewById(R.id.navigation);

        // The two string resources describe the open and close actions; the toggle follows drawer
        // slides only after it is added as a drawer listener below.
        drawerToggle = new ActionBarDrawerToggle(homeScreen, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
    }

    private void setupAccountPhoto() {
        ImageView photo = (ImageView) navigationView.findViewById(R.id.iv_account_photo);

        // Loads the session user's picture into the header; clicks on it reach onClick, which
        // opens the user's own profile.
        ImageLoader.loadPicture(
                homeScreen,
                session,
                photo,
                80
        );

        photo.setOnClickListener(this);
    }

    private void setupAccountName() {
        TextView name = (TextView) navigationView.findViewById(R.id.tv_account_name);
        // Joins first and last name with one space, e.g. "Ana" and "Lee" give "Ana Lee".
        name.setText(session.getFirstName() + " " + session.getLastName());
        name.setOnClickListener(this);
    }

    /**
     * Chooses between the "no ratings yet" text and the ratings row, so exactly one of the two is
     * visible.
     */
    private void updateRatings() {
        TextView noRatings = (TextView) navigationView.findViewById(R.id.tv_no_ratings_yet);
        LinearLayout ratings = (LinearLayout) navigationView.findViewById(R.id.ll_ratings);

        // Shown only for a positive average; a null summary or an average of 0 counts as no
        // ratings.
        if (ratingSummary != null && ratingSummary.getAverageRating() > 0) {
            noRatings.setVisibility(View.GONE);
            ratings.setVisibility(View.VISIBLE);

            ScaleRatingBar bar = (ScaleRatingBar) ratings.findViewById(R.id.rating_bar);
            bar.setRating(ratingSummary.getAverageRating());

            TextView ratingValue = (TextView) ratings.findViewById(R.id.tv_rating);
            // Formats with two decimals in the device's default locale and appends " - ", e.g.
            // 4.256 becomes "4.26 - ".
            ratingValue.setText(String.format("%.2f", ratingSummary.getAverageRating()) + " - ");
        } else {
            ratings.setVisibility(View.GONE);
            noRatings.setVisibility(View.VISIBLE);
        }
    }

    private void setupButtons() {
        // These buttons are found on the activity, not inside navigationView; onClick matches each
        // of them by view id.
        postActivityButton = (LinearLayout) homeScreen.findViewById(R.id.btn_post_an_activity);
        postActivityButton.setOnClickListener(this);

        ratingsButton = (LinearLayout) homeScreen.findViewById(R.id.btn_ratings);
        ratingsButton.setOnClickListener(this);

        quoteButton = (LinearLayout) homeScreen.findViewById(R.id.btn_quote_of_the_day);
        quoteButton.setOnClickListener(this);

        contactButton = (LinearLayout) homeScreen.findViewById(R.id.btn_contact_us);
        contactButton.setOnClickListener(this);

        rateButton = (LinearLayout) homeScreen.findViewById(R.id.btn_rate_rallavik);
        rateButton.setOnClickListener(this);

        shareButton = (LinearLayout) homeScreen.findViewById(R.id.btn_share_rallavik);
        shareButton.setOnClickListener(this);
    }

    /**
     * Called only from showDaily; until then dailyButton stays null and onClick skips the daily
     * branch.
     */
    private void setupDaily() {
        dailyButton = (RelativeLayout) homeScreen.findViewById(R.id.btn_daily);
        dailyButton.setOnClickListener(this);

        dailyNumber = (TextView) homeScreen.findViewById(R.id.tv_daily_number);
    }
    //</editor-fold>

    //<editor-fold desc="Drawer Buttons">
    @Override
    public void onClick(View view) {
        // The switch handles the header and footer views, which are not kept in fields; the if
        // blocks below compare against the stored buttons. Both parts run for every click, and
        // whichever part matches the id acts.
        switch (view.getId()) {
            case R.id.iv_account_photo:
            case R.id.tv_account_name:
                // Opens the signed-in user's own profile built from the session, then closes the
                // drawer.
                Navigator.openProfile(homeScreen, session.toUserInfo());
                drawerLayout.closeDrawers();
                break;
            case R.id.tv_logout:
                // The drawer stays open here; logout shows a loading dialog and waits for the
                // server before anything else changes.
                logout();
                break;
            case R.id.tv_special_thanks:
                Navigator.openSpecialThanks(homeScreen);
                drawerLayout.closeDrawers();
                break;
            case R.id.tv_terms_of_service:
                Navigator.openTerms(homeScreen);
                drawerLayout.closeDrawers();
                break;
        }

        // Each button matches only when it has been assigned and its id equals the clicked view's
        // id.
        if (postActivityButton != null && postActivityButton.getId() == view.getId()) {
            drawerLayout.closeDrawers();
            Navigator.openPostActivity(homeScreen, null);
        }

        if (ratingsButton != null && ratingsButton.getId() == view.getId()) {
            drawerLayout.closeDrawers();
            Navigator.openRatings(homeScreen, session.toUserInfo());
        }

        if (dailyButton != null && dailyButton.getId() == view.getId()) {
            // Sent without a listener, so its reply is not observed here; the badge is hidden at
            // once rather than after a reply.
            FriendRemoveRequest removeRequest = new FriendRemoveRequest(homeScreen);
            removeRequest.execute();
            dailyNumber.setVisibility(View.GONE);

            drawerLayout.closeDrawers();
            Navigator.openDaily(homeScreen);
        }

        if (quoteButton != null && quoteButton.getId() == view.getId()) {
            drawerLayout.closeDrawers();
            Navigator.openQuoteOfTheDay(homeScreen);
        }

        if (contactButton != null && contactButton.getId() == view.getId()) {
            drawerLayout.closeDrawers();
            Navigator.openContactUs(homeScreen);
        }

        if (rateButton != null && rateButton.getId() == view.getId()) {
            drawerLayout.closeDrawers();
            try {
                // The market scheme targets an installed store app for this package name.
                Uri uri = Uri.parse("market://details?id=" + homeScreen.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                homeScreen.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + homeScreen.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                homeScreen.startActivity(goToMarket);
            }
        }

        if (shareButton != null && shareButton.getId() == view.getId()) {
            drawerLayout.closeDrawers();
            // ShareHelper builds the share flow from the activity.
            ShareHelper.shareApp(homeScreen);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Friend Detail">
    public void fetchDailyCount() {
        // The result arrives in onDailyNumberLoaded. The error callbacks below are empty, so on
        // failure the badge keeps its last state.
        FriendDetailRequest dailyNumberRequest = new FriendDetailRequest(homeScreen);
        dailyNumberRequest.setListener(this);
        dailyNumberRequest.execute();
    }

    @Override
    public void onDailyNumberLoaded(DailyNumber number) {
        // Zero hides the badge; any other value is shown as text, e.g. 7 shows "7".
        if (number.getNumber() == 0) {
            dailyNumber.setVisibility(View.GONE);
        } else {
            dailyNumber.setVisibility(View.VISIBLE);
            dailyNumber.setText("" + number.getNumber());
        }
    }

    @Override
    public void onFetchException(Exception e) {

    }

    @Override
    public void onFetchError(ErrorCode error) {

    }

    @Override
    public void onApiError(ErrorCode error) {

    }
    //</editor-fold>

    //<editor-fold desc="Ratings">
    public void fetchRatings() {
        // Asks for the signed-in user's own summary; the reply comes to onSummary.
        GetUserRatingSummary getUserRatingSummary = new GetUserRatingSummary(homeScreen, session.toUserInfo());
        getUserRatingSummary.setListener(this);
        getUserRatingSummary.execute();
    }

    @Override
    public void onSummary(RatingSummary summary, Rating rating) {
        // Keeps the summary and redraws the ratings row from it.
        ratingSummary = summary;
        updateRatings();
    }

    /**
     * Does nothing, so the ratings row keeps whatever updateRatings last set.
     */
    @Override
    public void onRatingsException(Exception e) {

    }
    //</editor-fold>

    //<editor-fold desc="Drawer Logic">
    protected void syncDrawerState() {
        // Aligns the toggle icon with whether the drawer is currently open; skipped when there is
        // no toggle.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    public void onConfigChanged(Configuration newConfig) {
        if (drawerToggle != null) {
            // Passes the new configuration to the toggle so it can update its icon.
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Logout">
    private void logout() {
        // The server is asked first, and the session is cleared only in onSuccess. The dialog
        // opens after execute and is dismissed in onSuccess, onFailure and onCancel.
        StatusRequest deleteRequest = new StatusRequest(homeScreen);
        deleteRequest.setListener(this);
        deleteRequest.execute();

        loadingDialog = new LoadingDialog(homeScreen);
        loadingDialog.setMessage(R.string.logging_out);
        loadingDialog.show();
    }

    @Override
    public void onSuccess() {
        // Local session data is cleared only after the server call succeeded; openLogin then also
        // finishes the home activity.
        loadingDialog.dismiss();
        session.logout();
        Navigator.openLogin(homeScreen);
    }

    @Override
    public void onFailure() {
        // The session is kept on failure, so the user stays logged in and can try again.
        loadingDialog.dismiss();
        ToastUtils.showError(homeScreen, ErrorCode.OOPS_THERES_SOMETHING_WRONG);
    }

    @Override
    public void onCancel() {
        // Handled the same way as onFailure.
        loadingDialog.dismiss();
        ToastUtils.showError(homeScreen, ErrorCode.OOPS_THERES_SOMETHING_WRONG);
    }
    //</editor-fold>

    //<editor-fold desc="Footer">
    private void setupFooter() {
        TextView tvVersion = (TextView) homeScreen.findViewById(R.id.tv_version);
        // Shows "Version " followed by the name AppInfo returns.
        tvVersion.setText("Version " + AppInfo.getVersionName(homeScreen));

        TextView tvTerms = (TextView) homeScreen.findViewById(R.id.tv_terms_of_service);
        // The footer views are matched by id in onClick's switch.
        tvTerms.setOnClickListener(this);

        TextView special = (TextView) homeScreen.findViewById(R.id.tv_special_thanks);
        special.setOnClickListener(this);

        TextView logout = (TextView) homeScreen.findViewById(R.id.tv_logout);
        logout.setOnClickListener(this);
    }
    //</editor-fold>
}

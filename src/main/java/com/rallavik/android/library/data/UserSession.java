package com.rallavik.android.library.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallavik.api.model.BaseUser;
import com.rallavik.api.model.User;
import com.rallavik.date.HongKongDates;

/**
 * The logged-in user, kept in SharedPreferences: every getter reads them and every setter writes
 * them, so all instances see the same session. Also holds the deep-link targets, the
 * update-required flag and the times the push token and the opened-app schedule were last sent.
 */
public class UserSession extends BaseUser {

    private static final String PREFERENCES_NAME = "user_session";
    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final String KEY_ID = "id";
    private static final String KEY_FIRST_NAME = "first_name";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_EMAIL_VERIFIED = "is_email_verified";
    private static final String KEY_FACEBOOK_ID = "facebook_id";
    private static final String KEY_LOCATION_ID = "location_id";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_ACTIVITY_TO_OPEN = "activity_to_open";
    private static final String KEY_USER_TO_OPEN = "user_to_open";
    private static final String KEY_UPDATE_REQUIRED = "update_required";
    private static final String KEY_CALLED_SET_NOTIFICATION_TOKEN = "called_set_notification_token";
    private static final String KEY_CALLED_SET_OPENED_RALLAVIK = "called_set_opened_rallavik";

    private final SharedPreferences preferences;

    private UserSession(Context context) {
        preferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static UserSession getInstance(Context context) {
        return new UserSession(context);
    }

    public boolean isLoggedIn() {
        return getId() > 0;
    }

    /**
     * Takes every field of the user the server answered with.
     */
    public void copyFrom(User user) {
        preferences.edit()
                .putLong(KEY_ID, user.getId())
                .putString(KEY_FIRST_NAME, user.getFirstName())
                .putString(KEY_LAST_NAME, user.getLastName())
                .putString(KEY_EMAIL, user.getEmail())
                .putBoolean(KEY_EMAIL_VERIFIED, user.isEmailVerified())
                .putLong(KEY_FACEBOOK_ID, user.getFacebookId())
                .putLong(KEY_LOCATION_ID, user.getLocationId())
                .putString(KEY_GENDER, user.getGender())
                .putLong(KEY_TIMESTAMP, user.getTimestamp())
                .apply();
    }

    public User toUserInfo() {
        User user = new User();
        user.setId(getId());
        user.setFirstName(getFirstName());
        user.setLastName(getLastName());
        user.setEmail(getEmail());
        user.setEmailVerified(isEmailVerified());
        user.setFacebookId(getFacebookId());
        user.setLocationId(getLocationId());
        user.setGender(getGender());
        user.setTimestamp(getTimestamp());
        return user;
    }

    /**
     * Clears the whole session, the deep-link targets and send times included.
     */
    public void logout() {
        preferences.edit().clear().apply();
    }

    @Override
    public long getId() {
        return preferences.getLong(KEY_ID, 0);
    }

    @Override
    public String getEmail() {
        return preferences.getString(KEY_EMAIL, "");
    }

    @Override
    public String getFirstName() {
        return preferences.getString(KEY_FIRST_NAME, "");
    }

    @Override
    public String getLastName() {
        return preferences.getString(KEY_LAST_NAME, "");
    }

    public String getFullName() {
        return getFirstName() + " " + getLastName();
    }

    @Override
    public boolean isEmailVerified() {
        return preferences.getBoolean(KEY_EMAIL_VERIFIED, false);
    }

    @Override
    public long getFacebookId() {
        return preferences.getLong(KEY_FACEBOOK_ID, 0);
    }

    /**
     * -1 while no location has been chosen.
     */
    @Override
    public long getLocationId() {
        return preferences.getLong(KEY_LOCATION_ID, -1L);
    }

    public void setLocationId(long locationId) {
        preferences.edit().putLong(KEY_LOCATION_ID, locationId).apply();
    }

    @Override
    public String getGender() {
        return preferences.getString(KEY_GENDER, "");
    }

    @Override
    public long getTimestamp() {
        return preferences.getLong(KEY_TIMESTAMP, 0);
    }

    /**
     * Activity id from a link, to open once logged in; 0 for none.
     */
    public long getActivityToOpen() {
        return preferences.getLong(KEY_ACTIVITY_TO_OPEN, 0);
    }

    public void setActivityToOpen(long activityId) {
        preferences.edit().putLong(KEY_ACTIVITY_TO_OPEN, activityId).apply();
    }

    /**
     * User id from a link, to open once logged in; 0 for none.
     */
    public long getUserToOpen() {
        return preferences.getLong(KEY_USER_TO_OPEN, 0);
    }

    public void setUserToOpen(long userId) {
        preferences.edit().putLong(KEY_USER_TO_OPEN, userId).apply();
    }

    /**
     * Set when the server answers UPDATE_REQUIRED, cleared by any later success.
     */
    public boolean isUpdateRequired() {
        return preferences.getBoolean(KEY_UPDATE_REQUIRED, false);
    }

    public void setUpdateRequired(boolean updateRequired) {
        preferences.edit().putBoolean(KEY_UPDATE_REQUIRED, updateRequired).apply();
    }

    /**
     * 0 makes the next resume send the push token again.
     */
    public void setCalledSetNotificationToken(long timeMillis) {
        preferences.edit().putLong(KEY_CALLED_SET_NOTIFICATION_TOKEN, timeMillis).apply();
    }

    public boolean shouldSetNotificationToken() {
        return isDue(preferences.getLong(KEY_CALLED_SET_NOTIFICATION_TOKEN, 0));
    }

    /**
     * 0 makes the next resume send the opened-app schedule again.
     */
    public void setCalledSetOpenedRallavik(long timeMillis) {
        preferences.edit().putLong(KEY_CALLED_SET_OPENED_RALLAVIK, timeMillis).apply();
    }

    public boolean shouldSetOpenedRallavik() {
        return isDue(preferences.getLong(KEY_CALLED_SET_OPENED_RALLAVIK, 0));
    }

    /**
     * A send is due when it never happened (0) or happened more than a day ago.
     */
    private static boolean isDue(long calledMillis) {
        return calledMillis == 0 || HongKongDates.nowMillis() - calledMillis > ONE_DAY_MILLIS;
    }
}

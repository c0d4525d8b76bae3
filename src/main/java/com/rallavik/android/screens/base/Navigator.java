/*
 * Static helpers, one per destination screen, that build an explicit Intent for that screen,
 * attach its arguments as extras and start it. Model objects travel as their toString() text under
 * keys such as "Post" and "User". Ids travel under per-screen keys, some as String and some as
 * long, so each receiving screen has to read a key with the type it was put with. Some helpers use
 * startActivityForResult with a fixed request code that comes back to the caller's
 * onActivityResult, and openLogin, openHome and openActivityAfterPost also finish the calling
 * activity.
 */
package com.rallavik.android.screens.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.rallavik.api.model.ActivityPost;
import com.rallavik.api.model.Rating;
import com.rallavik.api.model.User;
import com.rallavik.android.library.postform.PhotoPicker;
import com.rallavik.android.screens.ActivityScreen;
import com.rallavik.android.screens.ActivityViewsScreen;
import com.rallavik.android.screens.BrowserScreen;
import com.rallavik.android.screens.ChatHomeScreen;
import com.rallavik.android.screens.ChatScreen;
import com.rallavik.android.screens.ContactUsScreen;
import com.rallavik.android.screens.DailyScreen;
import com.rallavik.android.screens.HomeScreen;
import com.rallavik.android.screens.LoginScreen;
import com.rallavik.android.screens.NotificationScreen;
import com.rallavik.android.screens.PostScreen;
import com.rallavik.android.screens.PreviousActivitiesScreen;
import com.rallavik.android.screens.ProfileScreen;
import com.rallavik.android.screens.QuoteOfTheDayScreen;
import com.rallavik.android.screens.RateUserScreen;
import com.rallavik.android.screens.RatingsScreen;
import com.rallavik.android.screens.SearchScreen;
import com.rallavik.android.screens.SpecialThanksScreen;
import com.rallavik.android.screens.TermsScreen;

public class Navigator {

    public static void openLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginScreen.class);
        // CLEAR_TOP with SINGLE_TOP brings back a LoginScreen already in the stack and drops the
        // screens above it, instead of adding a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void openHome(Activity activity) {
        Intent intent = new Intent(activity, HomeScreen.class);
        // Clears the whole task so HomeScreen becomes its only activity; finish then closes the
        // caller too.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void openSearch(Activity activity) {
        Intent intent = new Intent(activity, SearchScreen.class);
        activity.startActivity(intent);
    }

    public static void openPostActivity(Activity activity, ActivityPost post) {
        // Any previously picked "activity" photo is deleted before the form opens. A null
        // post opens an empty form; otherwise its text goes under "Post".
        PhotoPicker.deletePhoto("activity");

        Intent intent = new Intent(activity, PostScreen.class);
        if (post != null) {
            intent.putExtra("Post", post.toString());
        }
        // Request code 999 returns to the caller's onActivityResult when PostScreen finishes.
        activity.startActivityForResult(intent, 999);
    }

    public static void openDaily(Activity activity) {
        Intent intent = new Intent(activity, DailyScreen.class);
        activity.startActivity(intent);
    }

    public static void openBrowser(Activity activity, String url) {
        Intent intent = new Intent(activity, BrowserScreen.class);
        // The URL is passed under "website".
        intent.putExtra("website", url);
        activity.startActivity(intent);
    }

    public static void openActivityDetail(Activity activity, ActivityPost post) {
        Intent intent = new Intent(activity, ActivityScreen.class);
        // post must be non-null, since toString is called on it; request code 2000.
        intent.putExtra("Post", post.toString());
        activity.startActivityForResult(intent, 2000);
    }

    public static void openActivityAfterPost(Activity activity, ActivityPost post) {
        Intent intent = new Intent(activity, ActivityScreen.class);
        intent.putExtra("Post", post.toString());
        // "after_posting" marks this start for ActivityScreen; the task is cleared so the new
        // screen replaces the posting flow, and the caller is finished.
        intent.putExtra("after_posting", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void openActivityFromNotification(Context context, long id) {
        Intent intent = new Intent(context, ActivityScreen.class);
        // Here the id goes as a String under "activity_id", with "from_notification_screen" set to
        // true, the same flag openProfileFromNotification uses.
        intent.putExtra("activity_id", String.valueOf(id));
        intent.putExtra("from_notification_screen", true);
        context.startActivity(intent);
    }

    public static void openActivityViews(Context context, long postId) {
        Intent intent = new Intent(context, ActivityViewsScreen.class);
        // post_id is stored as a long here.
        intent.putExtra("post_id", postId);
        context.startActivity(intent);
    }

    public static void openNotifications(Activity activity) {
        Intent intent = new Intent(activity, NotificationScreen.class);
        activity.startActivity(intent);
    }

    public static void openChatHome(Context context) {
        Intent intent = new Intent(context, ChatHomeScreen.class);
        context.startActivity(intent);
    }

    public static void openGroupChat(Context context, long groupId) {
        Intent intent = new Intent(context, ChatScreen.class);
        // group_id is sent as a String, while openPostChat and openUserChat put their ids as long,
        // so ChatScreen has to read each key with its own type.
        intent.putExtra("group_id", groupId + "");
        context.startActivity(intent);
    }

    public static void openPostChat(Context context, long postId) {
        Intent intent = new Intent(context, ChatScreen.class);
        intent.putExtra("post_id", postId);
        context.startActivity(intent);
    }

    public static void openUserChat(Context context, long userId) {
        Intent intent = new Intent(context, ChatScreen.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    public static void openChatForResult(Activity activity, long chatId) {
        Intent intent = new Intent(activity, ChatScreen.class);
        // chat_id goes as a String, with request code 5000.
        intent.putExtra("chat_id", String.valueOf(chatId));
        activity.startActivityForResult(intent, 5000);
    }

    public static void openChatWithUser(Context context, User user) {
        Intent intent = new Intent(context, ChatScreen.class);
        // user must be non-null; its text is stored under "User".
        intent.putExtra("User", user.toString());
        context.startActivity(intent);
    }

    public static void openProfile(Context context, User user) {
        Intent intent = new Intent(context, ProfileScreen.class);
        intent.putExtra("User", user.toString());
        context.startActivity(intent);
    }

    public static void openProfileById(Context context, long id) {
        Intent intent = new Intent(context, ProfileScreen.class);
        // ProfileScreen receives the id as a String under "id", unlike "user_id" in
        // openProfileFromNotification.
        intent.putExtra("id", String.valueOf(id));
        context.startActivity(intent);
    }

    public static void openProfileFromNotification(Context context, long id) {
        Intent intent = new Intent(context, ProfileScreen.class);
        intent.putExtra("user_id", String.valueOf(id));
        intent.putExtra("from_notification_screen", true);
        context.startActivity(intent);
    }

    public static void openRatings(Activity activity, User user) {
        Intent intentRatingBar = new Intent(activity, RatingsScreen.class);
        intentRatingBar.putExtra("User", user.toString());
        // Request code 4000, with the user's text under "User".
        activity.startActivityForResult(intentRatingBar, 4000);
    }

    public static void openRatingsList(Context context) {
        Intent intentRatingBar = new Intent(context, RatingsScreen.class);
        // No extras, unlike openRatings, and started without a result.
        context.startActivity(intentRatingBar);
    }

    public static void openRateUser(Activity activity, User user) {
        Intent intentRatingBar = new Intent(activity, RateUserScreen.class);
        intentRatingBar.putExtra("User", user.toString());
        // Request code 3000 is shared with openRateUserWithRating, so the caller cannot tell the
        // two apart by code alone.
        activity.startActivityForResult(intentRatingBar, 3000);
    }

    public static void openRateUserWithRating(Activity activity, User user, Rating rating) {
        Intent intentRatingBar = new Intent(activity, RateUserScreen.class);
        intentRatingBar.putExtra("User", user.toString());
        // The existing rating is added as text under "UserRating".
        intentRatingBar.putExtra("UserRating", rating.toString());
        activity.startActivityForResult(intentRatingBar, 3000);
    }

    public static void openPreviousActivities(Context context, User user) {
        Intent intentPrevActs = new Intent(context, PreviousActivitiesScreen.class);
        intentPrevActs.putExtra("User", user.toString());
        context.startActivity(intentPrevActs);
    }

    public static void openQuoteOfTheDay(Context context) {
        Intent intent = new Intent(context, QuoteOfTheDayScreen.class);
        context.startActivity(intent);
    }

    public static void openContactUs(Context context) {
        Intent intent = new Intent(context, ContactUsScreen.class);
        context.startActivity(intent);
    }

    public static void openTerms(AppCompatActivity activity) {
        // Takes an AppCompatActivity, so a caller holding only a Context cannot use it.
        Intent intentTerms = new Intent(activity, TermsScreen.class);
        activity.startActivity(intentTerms);
    }

    public static void openSpecialThanks(AppCompatActivity activity) {
        Intent intentSpecials = new Intent(activity, SpecialThanksScreen.class);
        activity.startActivity(intentSpecials);
    }
}

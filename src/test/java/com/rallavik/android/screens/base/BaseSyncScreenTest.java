package com.rallavik.android.screens.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.rallavik.android.AppTest;
import com.rallavik.android.R;
import com.rallavik.android.library.UpdateScreen;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.internet.NoInternetScreen;
import com.rallavik.android.notifications.FirebaseInstanceService;
import com.rallavik.android.screens.SearchScreen;
import com.rallavik.android.screens.TermsScreen;
import com.rallavik.api.model.User;
import com.rallavik.api.model.UserSchedule;
import com.rallavik.server.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.FutureTask;

/** What every screen shares: the offline screen, the update screen, sync on resume, token refresh. */
public class BaseSyncScreenTest extends AppTest {

    @After
    public void clearMinAppVersion() {
        System.clearProperty("minAppVersion");
    }

    @Test
    public void offlineScreenStaysUntilOnlineThenTheScreenReloads() throws Exception {
        logIn(createUser("Off", "Line"));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SearchScreen search = Robolectric.buildActivity(SearchScreen.class).setup().get();
        IntentForResult check = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(NoInternetScreen.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(3000, check.requestCode);
        RecyclerView users = search.findViewById(R.id.rv_users);
        waitForRequests();
        assertEquals(1, users.getAdapter().getItemCount());

        NoInternetScreen noInternet = Robolectric.buildActivity(NoInternetScreen.class, check.intent).setup().get();
        noInternet.findViewById(R.id.btn_retry).performClick();
        assertEquals("Internet is still not available", ShadowToast.getTextOfLatestToast());
        assertFalse(noInternet.isFinishing());

        createUser("New", "Comer");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        noInternet.findViewById(R.id.btn_retry).performClick();
        assertTrue(noInternet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(noInternet).getResultCode());

        shadowOf(search).receiveResult(check.intent, Activity.RESULT_OK, null);
        waitFor(() -> users.getAdapter().getItemCount() == 2);
    }

    @Test
    public void updateRequiredOpensUpdateScreenAloneOnTheNextScreen() throws Exception {
        UserSession session = logIn(createUser("Old", "App"));
        System.setProperty("minAppVersion", "2");

        Robolectric.buildActivity(TermsScreen.class).setup();
        waitFor(session::isUpdateRequired);

        TermsScreen next = Robolectric.buildActivity(TermsScreen.class).setup().get();
        Intent update = shadowOf(next).getNextStartedActivity();
        assertEquals(UpdateScreen.class.getName(), update.getComponent().getClassName());
        int alone = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(alone, update.getFlags() & alone);
    }

    @Test
    public void resumeSendsTokenAndOpenedScheduleOnlyWhenDue() throws Exception {
        User user = createUser("Sam", "Sync");
        UserSession session = logIn(user);

        ActivityController<TermsScreen> screen = Robolectric.buildActivity(TermsScreen.class).setup();
        waitForRequests();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), storedToken(user));
        long opened = openedRallavik(user);
        assertTrue(opened > 0);
        assertFalse(session.shouldSetNotificationToken());
        assertFalse(session.shouldSetOpenedRallavik());

        call("/notification/delete-key", user.getId(), null);
        screen.pause().resume();
        waitForRequests();
        assertNull(storedToken(user));
        assertEquals(opened, openedRallavik(user));
    }

    @Test
    public void failedSendsAreSentAgainOnTheNextResume() throws Exception {
        User user = createUser("Fay", "Led");
        UserSession session = logIn(user);
        System.setProperty("minAppVersion", "2");

        ActivityController<TermsScreen> screen = Robolectric.buildActivity(TermsScreen.class).setup();
        waitForRequests();
        assertTrue(session.shouldSetNotificationToken());
        assertTrue(session.shouldSetOpenedRallavik());

        System.clearProperty("minAppVersion");
        screen.pause().resume();
        waitForRequests();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), storedToken(user));
        assertTrue(openedRallavik(user) > 0);
    }

    @Test
    public void tokenRefreshSendsTheTokenOnlyForALoggedInUser() throws Exception {
        User user = createUser("Tok", "En");
        FirebaseInstanceService service = Robolectric.buildService(FirebaseInstanceService.class).create().get();

        service.onTokenRefresh();
        waitForRequests();
        assertTrue(this.<Map<?, ?>>stored("notificationTokens").isEmpty());

        logIn(user);
        service.onTokenRefresh();
        waitForRequests();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), storedToken(user));
    }

    /** Waits until every request started so far has finished: requests run one by one in AsyncTask's serial executor. */
    private static void waitForRequests() {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        waitFor(marker::isDone);
    }

    private String storedToken(User user) throws Exception {
        return this.<Map<Long, String>>stored("notificationTokens").get(user.getId());
    }

    private long openedRallavik(User user) throws Exception {
        UserSchedule schedule = this.<Map<Long, UserSchedule>>stored("schedules").get(user.getId());
        return schedule == null ? 0 : schedule.getOpenedRallavikSchedule();
    }

    /** What the server keeps that no endpoint answers (push tokens, opened schedules), read from its store. */
    @SuppressWarnings("unchecked")
    private <T> T stored(String name) throws Exception {
        Field storeField = BackendServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(server);
        Field field = store.getClass().getDeclaredField(name);
        field.setAccessible(true);
        synchronized (store) {
            return (T) field.get(store);
        }
    }
}

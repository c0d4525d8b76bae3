package com.rallavik.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.rallavik.android.R;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.api.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void launcherShowsFacebookButtonWithoutSessionAndOpensHomeWithOne() {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_facebook).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());

        User user = new User();
        user.setId(5);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).copyFrom(user);
        AccessToken.setCurrentAccessToken(new AccessToken("token", "55"));
        LoginScreen again = Robolectric.buildActivity(LoginScreen.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
    }
}

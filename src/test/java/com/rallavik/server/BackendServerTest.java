package com.rallavik.server;

import static org.junit.Assert.assertEquals;

import com.rallavik.android.AppTest;
import com.rallavik.android.library.api.profile.UserRequest;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BackendServerTest extends AppTest {

    @Test
    public void userRequestReachesTheServerAndBack() throws Exception {
        User ann = createUser("Ann", "Lee");
        logIn(ann);
        final User[] loaded = new User[1];
        UserRequest request = new UserRequest(RuntimeEnvironment.getApplication(), String.valueOf(ann.getId()));
        request.setCallback(new UserRequest.UserCallback() {
            @Override
            public void onUserLoaded(User user) {
                loaded[0] = user;
            }

            @Override
            public void onUserException(Exception e) {
            }

            @Override
            public void onUserApiError(ErrorCode errorCode) {
            }
        });
        request.execute();
        waitFor(() -> loaded[0] != null);
        assertEquals("Ann", loaded[0].getFirstName());
        assertEquals(ann.getId(), loaded[0].getId());
    }
}

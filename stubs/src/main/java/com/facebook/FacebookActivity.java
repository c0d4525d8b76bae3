/*
 * Stand-in for the Facebook SDK's FacebookActivity, the login screen LoginManager starts for a
 * result. It does nothing itself: the host (a test) answers the request as described in
 * com.facebook.login.LoginManager.
 */
package com.facebook;

import android.app.Activity;

public class FacebookActivity extends Activity {
}

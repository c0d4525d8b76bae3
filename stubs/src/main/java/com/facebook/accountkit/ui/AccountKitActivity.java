/*
 * Stand-in for Account Kit's AccountKitActivity, the login screen started for a result with an
 * AccountKitConfiguration under ACCOUNT_KIT_ACTIVITY_CONFIGURATION. It does nothing itself: the
 * host answers with RESULT_OK and an AccountKitLoginResult under AccountKitLoginResult.RESULT_KEY.
 */
package com.facebook.accountkit.ui;

import android.app.Activity;

public class AccountKitActivity extends Activity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        CODE,
        TOKEN
    }
}

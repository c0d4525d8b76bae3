/*
 * Turns the result an activity receives after an Account Kit login flow into one of three
 * callbacks on a LoginListener. The activity forwards its onActivityResult arguments to
 * handleActivityResult. A successful result starts an asynchronous lookup of the current account,
 * and that account's email is then reported.
 */
package com.rallavik.android.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitLoginHandler {

    private LoginListener listener;

    public AccountKitLoginHandler(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Only request code 992 with RESULT_OK is handled; any other request code, or a non-OK result,
     * returns without calling the listener.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 992) { // confirm that this response matches your request
            if (resultCode == Activity.RESULT_OK) {
                final AccountKitLoginResult result = data.getParcelableExtra("account_kit_log_in_result");

                // The error is checked before cancellation, so a result carrying both reports only
                // a failure.
                if (result.getError() != null) {
                    Log.d("### Error", result.getError().getErrorType().getMessage());
                    listener.onEmailVerificationFailed();
                } else if (result.wasCancelled()) {
                    listener.onEmailVerificationCancelled();
                } else {
                    // The email is not in the login result, so it is fetched from the current
                    // account and reaches the listener later, on the callback, not before this
                    // method returns.
                    AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                        @Override
                        public void onSuccess(Account account) {
                            handleAccount(account);
                        }

                        public void handleAccount(Account account) {
                            listener.onEmailVerified(account.getEmail());
                        }

                        @Override
                        public void onError(AccountKitError accountKitError) {
                            Log.d("### Error", accountKitError.toString());

                            listener.onEmailVerificationFailed();
                        }
                    });
                }
            }
        }
    }

    /**
     * The host implements this to learn whether verification succeeded, failed or was cancelled.
     */
    public static interface LoginListener {
        void onEmailVerified(String email);
        void onEmailVerificationFailed();
        void onEmailVerificationCancelled();
    }

}

/*
 * Stand-in for Account Kit's AccountKit (a sign-in service that can't run here): the current
 * account is the one of the last successful login result (AccountKitLoginResult.success), answered
 * on the main looper.
 */
package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;

public final class AccountKit {

    private static Account currentAccount;

    private AccountKit() {
    }

    static synchronized void setCurrentAccount(Account account) {
        currentAccount = account;
    }

    /**
     * With no current account the callback gets an error of type LOGIN_INVALIDATED.
     */
    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final Account account;
        synchronized (AccountKit.class) {
            account = currentAccount;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    callback.onSuccess(account);
                } else {
                    callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
                }
            }
        });
    }
}

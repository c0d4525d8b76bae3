/*
 * Stand-in for Account Kit's AccountKitLoginResult: the result of the Account Kit login screen,
 * carried in the result intent under RESULT_KEY with RESULT_OK. The host builds it with
 * success(email) (which makes the account with that e-mail the current one), failure(error) or
 * cancelled().
 */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitLoginResult implements Parcelable {

    public static final String RESULT_KEY = "account_kit_log_in_result";

    private final AccountKitError error;
    private final boolean cancelled;

    private AccountKitLoginResult(AccountKitError error, boolean cancelled) {
        this.error = error;
        this.cancelled = cancelled;
    }

    public static AccountKitLoginResult success(String email) {
        AccountKit.setCurrentAccount(new Account(email));
        return new AccountKitLoginResult(null, false);
    }

    public static AccountKitLoginResult failure(AccountKitError error) {
        return new AccountKitLoginResult(error, false);
    }

    public static AccountKitLoginResult cancelled() {
        return new AccountKitLoginResult(null, true);
    }

    public AccountKitError getError() {
        return error;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(error != null ? error.getErrorType().name() : null);
        dest.writeInt(cancelled ? 1 : 0);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel in) {
            String errorType = in.readString();
            AccountKitError error = errorType != null ? new AccountKitError(AccountKitError.Type.valueOf(errorType)) : null;
            return new AccountKitLoginResult(error, in.readInt() == 1);
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}

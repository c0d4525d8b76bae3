package com.rallavik.android.library;

import android.content.Context;
import android.widget.Toast;

import com.rallavik.api.ErrorCode;

/**
 * Short toasts, one at a time: a new one replaces the one showing.
 */
public class ToastUtils {

    private static Toast toast;

    public static void showMessage(Context context, String message) {
        cancelToast();
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showMessageRes(Context context, int messageRes) {
        showMessage(context, context.getString(messageRes));
    }

    public static void showError(Context context, ErrorCode errorCode) {
        showMessage(context, errorCode.getMessage());
    }

    /**
     * A request that could not reach the server, or whose answer could not be read.
     */
    public static void showException(Context context, Exception e) {
        showMessageRes(context, R.string.request_failed);
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}

/*
 * Shows a bottom sheet with resend and delete actions for one chat message and hands the chosen
 * action to a MessageMenuListener. Resend goes straight to the listener, while delete first asks
 * for a yes/no confirmation. No request is made here; the listener does the work.
 */
package com.rallavik.android.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.rallavik.android.R;
import com.rallavik.api.model.ChatMessage;

public class MessageMenu implements View.OnClickListener {

    private Activity activity;
    private BottomSheetDialog dialog;
    private MessageMenuListener listener;
    private android.view.View resendView;
    private android.view.View deleteView;
    private ChatMessage messageItem;

    /**
     * The layout menu_message must contain ll_resend and ll_delete, since their click listeners
     * are set here without a null check.
     */
    public MessageMenu(Activity activity, ChatMessage messageItem) {
        this.activity = activity;
        this.messageItem = messageItem;
        this.dialog = new BottomSheetDialog(activity);
        this.dialog.setContentView(R.layout.menu_message);
        this.initResendButton();
        this.initDeleteButton();
    }

    /**
     * Must be called before the user taps resend or confirms delete, because both paths call the
     * listener without a null check.
     */
    public void setListener(MessageMenuListener listener) {
        this.listener = listener;
    }

    private void initResendButton() {
        this.resendView = this.dialog.findViewById(R.id.ll_resend);
        this.resendView.setOnClickListener(this);
    }

    private void initDeleteButton() {
        this.deleteView = this.dialog.findViewById(R.id.ll_delete);;
        this.deleteView.setOnClickListener(this);
    }

    public void show() {
        this.dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (this.resendView != null && v.getId() == this.resendView.getId()) {
            this.listener.onResend(this.messageItem);
        }

        if (this.deleteView != null && v.getId() == this.deleteView.getId()) {
            this.confirmDelete();
        }

        // The sheet closes on every tap; a confirmation dialog opened above stays up on its own.
        this.dialog.dismiss();
    }

    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);

        builder.setMessage(R.string.are_you_sure_that_you_want_to_delete_this_message);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMessage();
            }
        });

        // No has a null listener, so only the dialog closes and onDelete is not called.
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();

    }

    private void deleteMessage() {
        this.listener.onDelete(this.messageItem);
    }

    public interface MessageMenuListener {

        void onResend(ChatMessage messageItem);

        void onDelete(ChatMessage messageItem);

    }
}

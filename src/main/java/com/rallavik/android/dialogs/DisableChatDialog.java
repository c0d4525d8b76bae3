/*
 * Shows a full-screen, non-cancelable prompt to confirm turning off chat notifications. The caller
 * sets the title, calls setListener and then calls show. The disable and cancel buttons are bound
 * only when setListener runs. Disable dismisses the dialog and then calls onDisableConfirmed,
 * while cancel just dismisses it.
 */
package com.rallavik.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rallavik.android.R;

public class DisableChatDialog implements View.OnClickListener {

    private Dialog dialog;
    private Button disableButton;
    private Button cancelButton;

    private DisableChatListener listener;

    public DisableChatDialog(final Context context) {

        this.dialog = new Dialog(context);
        this.dialog.setContentView(R.layout.confirmation_disable_chat_notification);
        // Back presses and outside touches are ignored, so one of the two buttons must be pressed.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void bindButtons() {

        this.disableButton = (Button) this.dialog.findViewById(R.id.disable);
        this.disableButton.setOnClickListener(this);

        this.cancelButton = (Button) this.dialog.findViewById(R.id.cancel);
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * This must be called before show, because it is the only place the buttons get their click
     * handler.
     */
    public void setListener(final DisableChatListener listener) {

        this.listener = listener;

        bindButtons();
    }

    public void setTitle(final String title) {

        ((TextView) this.dialog.findViewById(R.id.tv_title)).setText(title);
    }

    public void show() {

        this.dialog.show();
    }

    @Override
    public void onClick(final View v) {

        // A click with no listener is ignored, leaving the dialog on screen.
        if (this.listener != null) {

            if (this.disableButton != null && this.disableButton.getId() == v.getId()) {

                this.dialog.dismiss();

                this.listener.onDisableConfirmed();
            }

            // Cancel closes the dialog without any callback.
            if (this.cancelButton != null && this.cancelButton.getId() == v.getId()) {

                this.dialog.dismiss();
            }
        }
    }

    public interface DisableChatListener {

        public void onDisableConfirmed();
    }
}

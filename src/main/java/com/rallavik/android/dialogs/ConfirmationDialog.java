/*
 * Wraps a full-screen, transparent-background Dialog that asks the user to confirm with okay or
 * cancel. A caller sets the title, message and okay text, calls setListener, then calls show. The
 * buttons are wired only inside setListener, so without that call clicks reach nothing. Okay
 * dismisses the dialog and then calls onConfirmed; cancel only dismisses.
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

public class ConfirmationDialog implements View.OnClickListener {

    private Dialog dialog;
    private Button okayButton;
    private Button cancelButton;

    private ConfirmationListener listener;

    public ConfirmationDialog(final Context context) {

        this.dialog = new Dialog(context);
        this.dialog.setContentView(R.layout.popup_confirmation);
        // Back presses and outside touches cannot close it, so okay and cancel are the only ways
        // out.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Runs from setListener, so each call finds both buttons again and registers this object on
     * them again.
     */
    private void bindButtons() {

        this.okayButton = (Button) this.dialog.findViewById(R.id.okay);
        this.okayButton.setOnClickListener(this);

        this.cancelButton = (Button) this.dialog.findViewById(R.id.cancel);
        this.cancelButton.setOnClickListener(this);
    }

    public void setListener(final ConfirmationListener listener) {

        this.listener = listener;

        bindButtons();
    }

    public void setTitle(final String title) {

        ((TextView) this.dialog.findViewById(R.id.tv_title)).setText(title);
    }

    public void setMessage(final String message) {

        ((TextView) this.dialog.findViewById(R.id.tv_message)).setText(message);
    }

    public void setOkayText(final String text) {

        ((Button) this.dialog.findViewById(R.id.okay)).setText(text);
    }

    public void show() {

        this.dialog.show();
    }

    @Override
    public void onClick(final View v) {

        // With no listener set, both buttons do nothing and the dialog stays open.
        if (this.listener != null) {

            if (this.okayButton != null && this.okayButton.getId() == v.getId()) {

                // The dialog is dismissed first, so onConfirmed runs after the dismiss has been
                // requested.
                this.dialog.dismiss();

                this.listener.onConfirmed();
            }

            // Cancel does not notify the listener; the interface has no callback for it.
            if (this.cancelButton != null && this.cancelButton.getId() == v.getId()) {

                this.dialog.dismiss();
            }
        }
    }

    public interface ConfirmationListener {

        public void onConfirmed();
    }
}

/*
 * Shows a full-screen prompt with a title, a message, one action button and a close icon. Both
 * controls are bound in the constructor, so only text and a listener need setting before show.
 * Close just dismisses the dialog. The action button calls ProceedListener.onProceed and then
 * dismisses.
 */
package com.rallavik.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavik.android.R;

public class ProceedDialog implements View.OnClickListener {

    private Dialog dialog;
    private ImageView closeButton;
    private Button actionButton;

    private ProceedListener listener;

    public ProceedDialog(final Activity activity) {

        this.dialog = new Dialog(activity);
        this.dialog.setContentView(R.layout.popup_proceed);
        // Back presses and outside touches are ignored; the close icon or the action button must
        // be used.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.closeButton = (ImageView) this.dialog.findViewById(R.id.close);
        this.closeButton.setOnClickListener(this);

        this.actionButton = (Button) this.dialog.findViewById(R.id.button);
        this.actionButton.setOnClickListener(this);
    }

    public void setTitle(final String title) {

        ((TextView) this.dialog.findViewById(R.id.tv_title)).setText(title);
    }

    public void setMessage(final String message) {

        ((TextView) this.dialog.findViewById(R.id.tv_message)).setText(message);
    }

    public void setButtonText(final String text) {

        // Uses the button bound in the constructor, so the text can be set before show.
        this.actionButton.setText(text);
    }

    /**
     * This must be set before the action button is clicked, because onClick calls it without a
     * null check.
     */
    public void setListener(final ProceedListener listener) {

        this.listener = listener;
    }

    public void show() {

        this.dialog.show();
    }

    @Override
    public void onClick(final View v) {

        if (this.closeButton != null && this.closeButton.getId() == v.getId()) {

            // Closing does not notify the listener.
            this.dialog.dismiss();
        }

        if (this.actionButton != null && this.actionButton.getId() == v.getId()) {

            // The listener runs while the dialog is still showing; dismissal follows once it
            // returns.
            this.listener.onProceed();

            this.dialog.dismiss();
        }
    }

    public interface ProceedListener {

        public void onProceed();
    }
}

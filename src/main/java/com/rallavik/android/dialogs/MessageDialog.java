/*
 * Shows a full-screen, non-cancelable message with a single okay button that only dismisses it.
 */
package com.rallavik.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rallavik.android.R;

public class MessageDialog implements View.OnClickListener {

    private Dialog dialog;
    private Button okayButton;

    public MessageDialog(final Activity activity) {

        this.dialog = new Dialog(activity);
        this.dialog.setContentView(R.layout.popup_message);
        // Back presses and outside touches are disabled, so okay is the only way to close it.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.okayButton = (Button) this.dialog.findViewById(R.id.okay);
        this.okayButton.setOnClickListener(this);
    }

    /**
     * Takes a string resource id rather than text, which TextView.setText(int) resolves.
     */
    public void setMessage(final int messageRes) {

        ((TextView) this.dialog.findViewById(R.id.message)).setText(messageRes);
    }

    public void show() {

        this.dialog.show();
    }

    @Override
    public void onClick(final View v) {

        // Okay closes the dialog with no callback to the caller.
        if (this.okayButton != null && this.okayButton.getId() == v.getId()) {

            this.dialog.dismiss();
        }
    }
}

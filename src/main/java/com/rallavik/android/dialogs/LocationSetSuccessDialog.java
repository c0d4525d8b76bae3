/*
 * Shows a full-screen, non-cancelable success notice whose start button only dismisses it.
 */
package com.rallavik.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.rallavik.android.R;

public class LocationSetSuccessDialog implements View.OnClickListener {

    private Dialog dialog;
    private Button startButton;

    public LocationSetSuccessDialog(final Activity activity) {

        this.dialog = new Dialog(activity);
        this.dialog.setContentView(R.layout.popup_set_location_success);
        // Back presses and outside touches are disabled, so the start button is the only way to
        // close it.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Binding happens in the constructor, so show can be called directly with no other setup.
        this.startButton = (Button) this.dialog.findViewById(R.id.start);
        this.startButton.setOnClickListener(this);
    }

    public void show() {

        this.dialog.show();
    }

    @Override
    public void onClick(final View v) {

        // Only the start button is registered with this handler, and pressing it just closes the
        // notice with no callback.
        if (this.startButton != null && this.startButton.getId() == v.getId()) {

            this.dialog.dismiss();
        }
    }
}

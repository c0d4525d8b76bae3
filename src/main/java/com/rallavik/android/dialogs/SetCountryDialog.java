/*
 * Drives location setup: the user opens a LocationChooserDialog, picks a place and presses start
 * to save it. On construction it checks the session's stored location id. A known id prefills the
 * choice and switches the text to update mode with a close icon, while no stored id (-1) shows the
 * first-time choose text. Saving shows a LoadingDialog while the request runs. Success writes the
 * new id into UserSession, closes both dialogs, shows LocationSetSuccessDialog and notifies
 * SetCountryListener; failure keeps this dialog open for another try.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallavik.api.ErrorCode;
import com.rallavik.api.LocationUtils;
import com.rallavik.api.model.SearchResult;
import com.rallavik.api.model.UserLocation;
import com.rallavik.android.R;
import com.rallavik.android.adapters.location.LocationData;
import com.rallavik.android.library.LoadingDialog;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.api.profile.detail.PhotoDetailRequest;

/**
 * Lets the user choose and save a location. The save is sent through PhotoDetailRequest, and its
 * onLocationSet callback carries the saved UserLocation.
 */
public class SetCountryDialog implements View.OnClickListener, LocationChooserDialog.LocationSelectedListener, PhotoDetailRequest.PhotoDetailCallback {

    private Activity activity;
    private Dialog dialog;
    private LinearLayout chooseLayout;
    private Button startButton;
    /**
     * Null until a location is prefilled or chosen; start refuses to save while it is null.
     */
    private SearchResult selectedLocation;
    /**
     * Rebuilt on every click of the choose row and dismissed once a location comes back.
     */
    private LocationChooserDialog locationChooser;
    private LoadingDialog savingDialog;
    private SetCountryListener listener;
    /**
     * Set only in update mode; otherwise it stays null and the close check in onClick never
     * matches.
     */
    private ImageView closeButton;

    public SetCountryDialog(final Activity activity) {

        this.activity = activity;

        createDialog();

        bindButtons();

        TextView messageView = (TextView) this.dialog.findViewById(R.id.message);

        // A stored location switches the dialog into "update" mode with a close button
        if (UserSession.getInstance(activity).getLocationId() != -1L) {

            // If the stored id is not in the loaded data, neither branch sets the message or
            // button text, so the layout's own text stays.
            SearchResult currentLoc = LocationUtils.findLocationById(LocationData.load(activity), UserSession.getInstance(activity).getLocationId());

            if (currentLoc != null) {

                // Reuses the selection callback to prefill; locationChooser is still null here, so
                // nothing gets dismissed.
                onLocationChosen(currentLoc);

                messageView.setText(R.string.update_your_location_to_get_better_activities_and_group_chats);

                startButton.setText(R.string.update);

                closeButton = (ImageView) dialog.findViewById(R.id.close);
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(this);
            }

        } else {

            // First-time mode shows no close icon, and since the dialog is non-cancelable, saving
            // is the only way out.
            messageView.setText(R.string.choose_your_location_to_get_better_activities_and_group_chats);
            startButton.setText(R.string.choose);
        }
    }

    /**
     * This must be set before a save succeeds, because onLocationSet calls it without a null
     * check.
     */
    public void setListener(final SetCountryListener listener) {

        this.listener = listener;
    }

    private void createDialog() {

        this.dialog = new Dialog(this.activity);
        this.dialog.setContentView(R.layout.popup_set_country);
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void bindButtons() {

        this.chooseLayout = (LinearLayout) this.dialog.findViewById(R.id.choose);
        this.chooseLayout.setOnClickListener(this);

        this.startButton = (Button) this.dialog.findViewById(R.id.start);
        this.startButton.setOnClickListener(this);
    }

    public void show() {

        this.dialog.show();
    }

    @Override
    public void onLocationChosen(SearchResult location) {

        this.selectedLocation = location;

        ((TextView) this.dialog.findViewById(R.id.location)).setText(location.getName());

        // Start becomes visible once any location is set, whether prefilled or chosen.
        this.startButton.setVisibility(View.VISIBLE);

        if (this.locationChooser != null) {

            this.locationChooser.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        if (this.chooseLayout != null && this.chooseLayout.getId() == v.getId()) {

            // The current choice is passed along so the chooser's adapter marks it as selected.
            this.locationChooser = new LocationChooserDialog(this.activity, this.selectedLocation, this);

            this.locationChooser.show();
        }

        if (this.startButton != null && this.startButton.getId() == v.getId()) {

            // Without a selection, a toast asks the user to set one and no request is sent.
            if (this.selectedLocation != null) {

                // A new LoadingDialog is created for each save, and the callbacks below dismiss
                // the most recent one.
                this.savingDialog = new LoadingDialog(this.activity);
                this.savingDialog.setMessage(R.string.saving_your_location);
                this.savingDialog.show();

                UserLocation userLocation = new UserLocation();
                userLocation.setLocationId(selectedLocation.getId());
                userLocation.setUserId(UserSession.getInstance(activity).getId());

                PhotoDetailRequest request = new PhotoDetailRequest(this.activity, userLocation);
                // This object receives onLocationSet, onException or onApiError for the reply.
                request.setCallback(SetCountryDialog.this);
                request.execute();

            } else {

                ToastUtils.showMessageRes(this.activity, R.string.please_set_the_location);
            }
        }

        if (this.closeButton != null && this.closeButton.getId() == v.getId()) {

            this.dialog.dismiss();
        }
    }

    @Override
    public void onLocationSet(UserLocation location) {

        // Storing the id first means a SetCountryDialog built later opens in update mode with this
        // location prefilled.
        UserSession.getInstance(this.activity).setLocationId(location.getLocationId());

        this.savingDialog.dismiss();

        this.dialog.dismiss();

        // The success notice is a separate dialog, shown after this one is dismissed.
        new LocationSetSuccessDialog(this.activity).show();

        this.listener.onLocationSaved();
    }

    @Override
    public void onException(Exception exception) {

        ToastUtils.showMessageRes(this.activity, R.string.oops_theres_something_wrong);

        // Only the loading dialog closes; the main dialog stays so the user can retry or pick
        // another location.
        this.savingDialog.dismiss();
    }

    @Override
    public void onApiError(ErrorCode code) {

        ToastUtils.showMessageRes(this.activity, R.string.oops_theres_something_wrong);

        // API errors get the same generic toast as exceptions, and the ErrorCode is not shown.
        this.savingDialog.dismiss();
    }

    public interface SetCountryListener {

        public void onLocationSaved();
    }
}

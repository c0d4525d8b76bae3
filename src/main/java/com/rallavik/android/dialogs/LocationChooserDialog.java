/*
 * Shows a searchable full-screen list of locations and reports the one the user taps. The country
 * label and the location list both come from LocationData.load, read through LocationUtils. A
 * LocationAdapter renders the list with the passed-in selection marked. Typing in the search field
 * filters the adapter, and clearing the field restores the full list. Taps go straight from the
 * adapter to the caller's LocationSelectedListener; this class never closes itself on a pick, so
 * the caller must call dismiss.
 */
package com.rallavik.android.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rallavik.api.LocationUtils;
import com.rallavik.api.StringUtils;
import com.rallavik.api.model.SearchResult;
import com.rallavik.android.R;
import com.rallavik.android.location.LocationAdapter;
import com.rallavik.android.adapters.location.LocationData;

import java.util.List;

public class LocationChooserDialog {

    private Activity activity;
    private Dialog dialog;
    private LocationAdapter locationAdapter;
    /**
     * The full, unfiltered list, kept so that an empty query can restore it.
     */
    private List<SearchResult> locations;
    private SearchResult selectedLocation;
    private LocationSelectedListener listener;

    public LocationChooserDialog(final Activity activity, final SearchResult selectedLocation, final LocationSelectedListener listener) {

        this.activity = activity;
        this.selectedLocation = selectedLocation;
        this.listener = listener;

        // createDialog must run before populateLocations and the search-field lookup, because both
        // find views in its content.
        createDialog();

        populateLocations();

        ((EditText) this.dialog.findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each change refilters using the whole current text, not just the characters that
                // changed.
                if (!StringUtils.isEmpty(s.toString())) {

                    locationAdapter.filter(s.toString());

                } else {

                    // Empty query: show the full list again
                    locationAdapter.clearItems();
                    locationAdapter.setItems(locations);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Cancelable is left at the Dialog default here, so back presses and outside touches can close
     * the chooser.
     */
    private void createDialog() {

        this.dialog = new Dialog(this.activity);
        this.dialog.setContentView(R.layout.popup_location_chooser);
        this.dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show() {

        this.dialog.show();
    }

    private void populateLocations() {

        ((TextView) this.dialog.findViewById(R.id.directory)).setText(LocationUtils.getCountry(LocationData.load(this.activity)));

        // Locations and country are derived from the same LocationData.load source, so the label
        // matches the list.
        this.locations = LocationUtils.listLocations(LocationData.load(this.activity));

        this.locationAdapter = new LocationAdapter(this.activity);

        RecyclerView locationList = (RecyclerView) this.dialog.findViewById(R.id.rv_locations);
        locationList.setAdapter(this.locationAdapter);
        locationList.setLayoutManager(this.locationAdapter.getLayoutManager());

        this.locationAdapter.setSelected(this.selectedLocation);
        this.locationAdapter.setItems(this.locations);
        // The caller's listener is handed to the adapter directly, so a tap reaches the caller
        // without passing through this class.
        this.locationAdapter.setListener(this.listener);
    }

    /**
     * Needed because a selection does not close the chooser; SetCountryDialog calls this from its
     * onLocationChosen.
     */
    public void dismiss() {

        this.dialog.dismiss();
    }

    public interface LocationSelectedListener {

        public void onLocationChosen(SearchResult location);
    }
}

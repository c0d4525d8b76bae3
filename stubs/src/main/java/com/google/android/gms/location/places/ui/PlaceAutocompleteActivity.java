/*
 * Stand-in for Google Places' PlaceAutocompleteActivity, the place search screen started by
 * PlaceAutocomplete.IntentBuilder. It does nothing itself: the host answers with RESULT_OK and a
 * Place under PlaceAutocomplete.EXTRA_PLACE, or PlaceAutocomplete.RESULT_ERROR and a Status under
 * PlaceAutocomplete.EXTRA_STATUS.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;

public class PlaceAutocompleteActivity extends Activity {
}

/*
 * Creates a new activity post or, when the launching intent carries a non-empty "Post" extra,
 * edits that post. onCreate builds the photo, title, place, schedule and details fields and then
 * fills them from the extra if there is one. The place comes from the Places autocomplete screen,
 * started with request code 6000, and is stored in the placeName, placeAddress and coordinate
 * fields. The toolbar button checks every field, builds an ActivityPost from the form and runs
 * CreatePost or EditPost while a loading dialog shows. Each listener callback dismisses the
 * dialog; success opens the post details and failure shows a toast.
 */
package com.rallavik.android.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.library.FieldUtils;
import com.rallavik.android.library.LoadingDialog;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.library.post.CreatePost;
import com.rallavik.android.library.post.EditPost;
import com.rallavik.android.library.internet.InternetUtils;
import com.rallavik.android.library.postform.PhotoPicker;
import com.rallavik.android.library.postform.TitleInput;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.android.util.KeyboardUtils;
import com.rallavik.android.picker.DatePickerField;
import com.rallavik.android.picker.TimePickerField;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.StringUtils;
import com.rallavik.date.HongKongDates;
import com.rallavik.api.model.ActivityPost;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

public class PostScreen extends ToolbarScreen implements View.OnClickListener, CreatePost.Listener, EditPost.Listener, ToolbarScreen.ToolbarClickListener {
    private PhotoPicker photoPicker;
    private TitleInput titleInput;
    private EditText placeInput, startDateInput, startTimeInput, endDateInput, endTimeInput, detailsInput;
    private DatePickerField startDatePicker, endDatePicker;
    private TimePickerField startTimePicker, endTimePicker;

    private Context context;
    /**
     * Set only through setPlace, either from the loaded post or from the autocomplete result. A
     * null or empty placeName means no place was chosen, and validateForm rejects that.
     */
    private String placeName, placeAddress;
    private double placeLatitude, placeLongitude;
    private TextView placeError, startError, endError, detailsError;
    private LoadingDialog progressDialog;

    /**
     * Non-null only in edit mode. It changes the toolbar label, makes the photo optional and makes
     * onToolbarButtonClick run EditPost instead of CreatePost.
     */
    private ActivityPost post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_post);
        setToolbarTitle(getString(R.string.create_activity));
        // Kept for the picker constructors in initSchedulePickers.
        this.context = this;
        setToolbarTextButton(getString(R.string.post), this);

        photoPicker = new PhotoPicker(this, "activity");
        titleInput = new TitleInput(this);

        // The order matters: initErrorViews hands error views to the pickers, so it must follow
        // initSchedulePickers. loadExistingPost writes into every field, so it must come after all
        // of them exist.
        initPlaceField();
        initSchedulePickers();
        initDetailsField();
        initErrorViews();
        loadExistingPost();
        PhotoPicker.checkStoragePermission(this);
        progressDialog = new LoadingDialog(this);
    }

    private void loadExistingPost() {
        String postString = getIntent().getStringExtra("Post");
        // A missing or empty extra means create mode: post stays null and the toolbar keeps the
        // "post" label.
        if (postString != null && !postString.equals("")) {
            setToolbarTextButton(getString(R.string.save), this);
            post = new ActivityPost(postString);

            titleInput.setTitle(post.getTitle());
            photoPicker.setPhotoUrl(post.getFileUrl());
            startDatePicker.setDate(post.getStartSchedule());
            startTimePicker.setTime(post.getStartSchedule());
            endDatePicker.setDate(post.getEndSchedule());
            endTimePicker.setTime(post.getEndSchedule());
            detailsInput.setText(post.getDetails());
            // The stored place values are filled as well, so an edited post can be saved without
            // picking the place again.
            setPlace(post.getPlace(), post.getAddress(), post.getLatitude(), post.getLongitude());
        }
    }

    private void initPlaceField() {
        placeInput = findViewById(R.id.et_place);
        // Clicks on the place field go to onClick, which opens the autocomplete screen.
        placeInput.setOnClickListener(this);
    }

    private void setPlace(String placeName, String placeAddress, double latitude, double longitude) {
        this.placeName = placeName;
        this.placeAddress = placeAddress;
        this.placeLatitude = latitude;
        this.placeLongitude = longitude;

        // Only the name is shown; the address and coordinates are kept for the submitted post.
        placeInput.setText(placeName);
    }

    private void initSchedulePickers() {
        startDateInput = findViewById(R.id.et_start_date);
        startDatePicker = new DatePickerField(context, startDateInput);
        startTimeInput = findViewById(R.id.et_start_time);
        startTimePicker = new TimePickerField(context, startTimeInput);

        endDateInput = findViewById(R.id.et_end_date);
        endDatePicker = new DatePickerField(context, endDateInput);
        endTimeInput = findViewById(R.id.et_end_time);
        endTimePicker = new TimePickerField(context, endTimeInput);

        // Defaults the end time to the start hour plus one with the same minute, so 14:30 gives
        // 15:30. The hour wraps past midnight, so a start hour of 23 gives 0.
        endTimePicker.updateTime((startTimePicker.getHour() + 1) % 24, startTimePicker.getMinute(), true);
    }

    private void initDetailsField() {
        detailsInput = findViewById(R.id.et_details);
        detailsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in the details hides the error that validateForm showed for an empty
                // field.
                detailsError.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initErrorViews() {
        placeError = findViewById(R.id.tv_error_place);

        startError = findViewById(R.id.tv_error_start_schedule);
        // Each error view is shared by the date and time picker of its schedule, so both pickers
        // get the same view.
        startDatePicker.setHiddenView(startError);
        startTimePicker.setHiddenView(startError);

        endError = findViewById(R.id.tv_error_end_schedule);
        endDatePicker.setHiddenView(endError);
        endTimePicker.setHiddenView(endError);

        detailsError = findViewById(R.id.tv_error_details);
    }

    private boolean validateForm() {
        int errors = 0;
        // A photo is required only when creating. In edit mode the post already has the file URL
        // set in loadExistingPost.
        if (!photoPicker.isPhotoValid() && post == null) {
            errors++;
        }
        if (!titleInput.isTitleValid()) {
            errors++;
        }
        // Errors are counted instead of stopping at the first one, so every invalid field shows
        // its message at once. The two schedule checks each add 0 or 1.
        if (placeName == null || StringUtils.isEmpty(placeName)) {
            placeError.setVisibility(View.VISIBLE);
            errors++;
        }

        errors += validateStartSchedule();
        errors += validateEndSchedule();

        if (FieldUtils.isEmpty(detailsInput)) {
            detailsError.setVisibility(View.VISIBLE);
            errors++;
        }

        return errors == 0;
    }

    /**
     * The checks run in order, and the first one that fails sets the single message: both fields
     * empty, then date empty, then time empty, then a start in the past.
     */
    private int validateStartSchedule() {
        if (FieldUtils.isEmpty(startDateInput) && FieldUtils.isEmpty(startTimeInput)) {
            startError.setVisibility(View.VISIBLE);
            startError.setText(getString(R.string.please_set_the_start_schedule));
            return 1;
        }
        
        if (FieldUtils.isEmpty(startDateInput)) {
            startError.setVisibility(View.VISIBLE);
            startError.setText(getString(R.string.please_set_the_start_date));
            return 1;
        }

        if (FieldUtils.isEmpty(startTimeInput)) {
            startError.setVisibility(View.VISIBLE);
            startError.setText(getString(R.string.please_set_the_start_time));
            return 1;
        }

        if (!FieldUtils.isEmpty(startDateInput) && !FieldUtils.isEmpty(startTimeInput)) {
            // Both times come from HongKongDates, so the comparison uses the same clock as
            // scheduleMillis. A start one minute before now is rejected.
            long currentTime = HongKongDates.nowMillis();
            long startTime = scheduleMillis(startDatePicker, startTimePicker);
            if (startTime < currentTime) {
                startError.setVisibility(View.VISIBLE);
                startError.setText(getString(R.string.please_set_a_future_schedule));
                return 1;
            }
        }

        return 0;
    }

    private int validateEndSchedule() {
        if (FieldUtils.isEmpty(endDateInput) && FieldUtils.isEmpty(endTimeInput)) {
            endError.setVisibility(View.VISIBLE);
            endError.setText(getString(R.string.please_set_the_end_schedule));
            return 1;
        }
        
        if (FieldUtils.isEmpty(endDateInput)) {
            endError.setVisibility(View.VISIBLE);
            endError.setText(getString(R.string.please_set_the_end_date));
            return 1;
        }

        if (FieldUtils.isEmpty(endTimeInput)) {
            endError.setVisibility(View.VISIBLE);
            endError.setText(getString(R.string.please_set_the_end_time));
            return 1;
        }

        if (!FieldUtils.isEmpty(endDateInput) && !FieldUtils.isEmpty(endTimeInput)) {
            long startTime = scheduleMillis(startDatePicker, startTimePicker);
            long endTime = scheduleMillis(endDatePicker, endTimePicker);
            // Only a start strictly after the end fails. A start of 15:00 with an end of 14:00 on
            // the same day is rejected, and equal times pass.
            if (startTime > endTime) {
                endError.setVisibility(View.VISIBLE);
                endError.setText(getString(R.string.end_schedule_should_be_ahead_of_start_schedule));
                return 1;
            }
        }

        return 0;
    }

    /**
     * Joins a date picker and a time picker into milliseconds through HongKongDates. Validation
     * and the submitted schedules both use it, so they agree.
     */
    private long scheduleMillis(DatePickerField datePicker, TimePickerField timePicker) {
        return HongKongDates.toMillis(datePicker.getYear(), datePicker.getMonth(), datePicker.getDay(), timePicker.getHour(), timePicker.getMinute());
    }

    @Override
    public void onToolbarButtonClick() {
        // When validation fails, the error views are already visible and nothing is sent.
        if (validateForm()) {
            // With no connection, the method returns before the dialog is shown or any task
            // starts.
            if (!InternetUtils.checkConnection(this)) {
                return;
            }

            // A new ActivityPost is built in both modes. When editing, only the id comes from the
            // loaded post; every other field comes from the form.
            ActivityPost newPost = new ActivityPost();
            newPost.setTitle(titleInput.getTitle());
            newPost.setPlace(placeName);
            newPost.setAddress(placeAddress);
            newPost.setLatitude(placeLatitude);
            newPost.setLongitude(placeLongitude);
            newPost.setStartSchedule(scheduleMillis(startDatePicker, startTimePicker));
            newPost.setEndSchedule(scheduleMillis(endDatePicker, endTimePicker));
            newPost.setDetails(detailsInput.getText().toString());

            // The creator is always the signed-in user from UserSession, in both modes.
            newPost.setCreatorId(UserSession.getInstance(this).getId());
            KeyboardUtils.hideKeyboard(this);
            if (post == null) {
                progressDialog.setMessage(R.string.posting_your_activity);
                // photoPicker is passed in, so the task can read the picked photo itself.
                CreatePost createPost = new CreatePost(this, newPost, photoPicker);
                createPost.setListener(this);
                createPost.execute();
            } else {
                progressDialog.setMessage(R.string.updating_your_activity);
                newPost.setId(post.getId());
                EditPost editPost = new EditPost(this, newPost, photoPicker);
                editPost.setListener(this);
                editPost.execute();
            }
            // The dialog is shown after the task starts. Each of the six listener callbacks
            // dismisses it.
            progressDialog.show();
        }
    }

    private void openPostDetails(ActivityPost post) {
        // Shared by both success callbacks, so creating and editing end on the same screen.
        progressDialog.dismiss();
        Navigator.openActivityAfterPost(this, post);
    }

    @Override
    public void onPost(ActivityPost post) {
        openPostDetails(post);
    }

    @Override
    public void onException(Exception e) {
        // Create failures show only the exception message, while update failures pass the whole
        // exception to ToastUtils.
        ToastUtils.showMessage(this, e.getMessage());
        progressDialog.dismiss();
    }

    @Override
    public void onApiError(ErrorCode error) {
        ToastUtils.showError(this, error);
        progressDialog.dismiss();
    }

    @Override
    public void onPostUpdated(ActivityPost post) {
        openPostDetails(post);
    }

    @Override
    public void onUpdateException(Exception e) {
        ToastUtils.showException(this, e);
        progressDialog.dismiss();
    }

    @Override
    public void onUpdateApiError(ErrorCode error) {
        ToastUtils.showError(this, error);
        progressDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The base class gets the click first; this method then handles only the place field.
        super.onClick(view);
        if (view.getId() == R.id.et_place) {
            try {
                Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                        .build(this);
                // 6000 must match the request code checked in onActivityResult, or the picked
                // place is ignored.
                startActivityForResult(intent, 6000);
            } catch (GooglePlayServicesRepairableException e) {
                // With either Play services problem, only a toast is shown and no picker opens.
                ToastUtils.showException(this, e);
            } catch (GooglePlayServicesNotAvailableException e) {
                ToastUtils.showException(this, e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so photoPicker can react to the permission check started in onCreate.
        photoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the photo or place picker.
        photoPicker.restorePhoto();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // photoPicker sees every result, including cancelled ones and the place picker's,
        // before the early return. It must pick out its own request codes.
        photoPicker.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK and the place picker's RESULT_ERROR reach the place handling below.
        if (resultCode != RESULT_OK && resultCode != PlaceAutocomplete.RESULT_ERROR) return;

		//Check the request code matches the one we send in the place picker intent
        if (requestCode == 6000) {
            // Any result with code 6000 that reaches here hides the place error, even an error
            // result.
            placeError.setVisibility(View.GONE);
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                // The name and address are CharSequence values, so they are turned into strings
                // before they are stored.
                setPlace(place.getName().toString(), place.getAddress().toString(), place.getLatLng().latitude, place.getLatLng().longitude);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                ToastUtils.showMessage(this, status.getStatusMessage());
            }
        }
    }
}

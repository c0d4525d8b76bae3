/*
 * Binds a TextView to a TimePickerDialog so that tapping the text opens the picker, and keeps the
 * chosen hour and minute. The constructor writes a default time as a hint and then builds the
 * dialog from it. Picks and setTime go through updateTime, which updates the text and, once it
 * exists, the dialog.
 */
package com.rallavik.android.picker;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import com.rallavik.android.R;
import com.rallavik.date.TimeFormats;

public class TimePickerField implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    private int hour;
    private int minute;
    private String displayText;

    private TimePickerDialog dialog;
    private Context context;
    private TextView textView;
    private View hiddenView;

    /**
     * textView must not be null, because updateTime and initDialog use it without a check.
     */
    public TimePickerField(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
        // Defaults to the next full hour, e.g. at 14:35 this gives 15:00 and at 23:35 00:00.
        this.hour = (TimeFormats.currentHour() + 1) % 24;
        this.minute = 0;
        this.updateTime(this.hour, this.minute, true);
        this.initDialog();
    }

    public int getHour() {
        return this.hour;
    }

    public int getMinute() {
        return this.minute;
    }

    private void initDialog() {
        // The last argument, false, asks for a 12-hour picker rather than a 24-hour one.
        this.dialog = new TimePickerDialog(
                this.context,
                R.style.Dialog,
                this,
                this.hour,
                this.minute,
                false);

        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.textView.setOnClickListener(this);
    }

    /**
     * Only later updates hide it; the constructor's update ran before this could be set.
     */
    public void setHiddenView(View hiddenView) {
        this.hiddenView = hiddenView;
    }

    @Override
    public void onClick(View v) {
        if (this.textView.getId() == v.getId()) {
            this.show();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        this.updateTime(hour, minute, false);
    }

    public void setTime(long time) {
        this.updateTime(TimeFormats.hourOf(time), TimeFormats.minuteOf(time), false);
    }

    /**
     * With isHint true the formatted time goes into the hint and the text stays empty; with false
     * it sets the text. hour is 0 to 23, as the dialog reports it.
     */
    public void updateTime(int hour, int minute, boolean isHint) {
        this.hour = hour;
        this.minute = minute;
        this.displayText = TimeFormats.formatClock(hour, minute);

        if (isHint) {
            this.textView.setHint(this.displayText);
        } else {
            this.textView.setText(this.displayText);
        }

        if (this.hiddenView != null) {
            this.hiddenView.setVisibility(View.GONE);
        }

        // The dialog is created only after the first update in the constructor
        if (this.dialog != null) {
            this.dialog.updateTime(hour, minute);
            this.dialog.setTitle("");
        }
    }

    /**
     * The title is cleared again after showing, so the dialog stays without a title.
     */
    public void show() {
        this.dialog.show();
        this.dialog.setTitle("");
    }
}

/*
 * Binds a TextView to a DatePickerDialog so that tapping the text opens the picker, and keeps the
 * chosen year, month and day. Construction, picking and setDate all end in updateDate, which syncs
 * the fields, the dialog and the shown text. At first today's date appears only as a hint. A
 * picked or set date becomes real text.
 */
package com.rallavik.android.picker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.date.DateUtils;

public class DatePickerField implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    /**
     * month follows the DatePickerDialog convention of zero-based months, since it is passed to
     * and received from the dialog unchanged.
     */
    private int year;
    private int month;
    private int day;
    private String displayText;

    private DatePickerDialog dialog;
    private TextView textView;
    private View hiddenView;

    public DatePickerField(Context context, TextView textView) {
        this.textView = textView;

        this.year = DateUtils.currentYear();
        this.month = DateUtils.currentMonth();
        this.day = DateUtils.currentDay();

        // The dialog opens on today's date and uses the R.style.Dialog theme.
        this.dialog = new DatePickerDialog(context, R.style.Dialog, this, this.year, month, day);

        // Past dates can't be picked
        this.dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000L);

        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.init();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        this.updateDate(year, month, day, false);
    }

    public int getYear() {
        return this.year;
    }

    public int getMonth() {
        return this.month;
    }

    public int getDay() {
        return this.day;
    }

    private void init() {
        // This runs inside the constructor, before setHiddenView can be called, so this first
        // update never hides anything.
        this.updateDate(this.year, this.month, this.day, true);

        if (this.textView != null) {
            this.textView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.textView != null && this.textView.getId() == v.getId()) {
            this.show();
        }

    }

    public void setHiddenView(View hiddenView) {
        this.hiddenView = hiddenView;
    }

    public void setDate(long date) {
        this.updateDate(
                DateUtils.yearOf(date),
                DateUtils.monthOf(date),
                DateUtils.dayOf(date),
                false);
    }

    /**
     * With isHint true the formatted date goes into the hint and the field keeps no text; with
     * false it becomes the text. Each call also hides hiddenView if one has been set.
     */
    public void updateDate(int year, int month, int day, boolean isHint) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.dialog.updateDate(year, month, day);
        this.dialog.setTitle("");

        this.displayText = DateUtils.formatMonthDayYear(month, day, year);

        if (this.textView != null) {
            if (isHint) {
                this.textView.setHint(this.displayText);
            } else {
                this.textView.setText(this.displayText);
            }
        }

        if (this.hiddenView != null) {
            this.hiddenView.setVisibility(android.view.View.GONE);
        }
    }

    public void show() {
        this.dialog.show();
    }
}

/*
 * Manages a title field capped at MAX_LENGTH characters, with a live "characters left" counter and
 * an error label. The constructor finds the three views and calls setTitle(null). setTitle
 * installs the length filter and a TextWatcher that refreshes the counter on each change, then
 * sets the text. isTitleValid shows the error when the field is empty, and every counter update
 * hides it again.
 */
package com.rallavik.android.library.postform;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallavik.api.StringUtils;
import com.rallavik.android.library.R;

public class TitleInput {

    private static final int MAX_LENGTH = 40;

    private EditText titleField;
    private TextView counterView;
    private TextView errorView;
    private Activity activity;

    public TitleInput(Activity activity) {
        this.activity = activity;
        counterView = (TextView) activity.findViewById(R.id.tv_title_counter);
        titleField = (EditText) activity.findViewById(R.id.et_title);
        errorView = (TextView) activity.findViewById(R.id.tv_error_title);

        setTitle(null);
    }

    public String getTitle() {
        return titleField.getText().toString();
    }

    public void setTitle(String title) {
        // The counter is reset to the full 40 first. setText below then fires onTextChanged, which
        // recalculates it from the real text.
        updateCounter(MAX_LENGTH);

        titleField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        titleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCounter(remainingCharacters());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (!StringUtils.isEmpty(title)) {
            titleField.setText(title);
        } else {
            // A null or empty title clears the field, which still triggers the watcher, so the
            // counter shows 40.
            titleField.setText("");
        }

    }

    private void updateCounter(int count) {
        String format = activity.getString(R.string.format_characters_left);
        // The singular string is used only when exactly one character remains. For example,
        // "Hello" leaves 35, which uses the plural format.
        if (count == 1) {
            format = activity.getString(R.string.format_character_left);
        }
        counterView.setText(String.format(format, count));

        // Zero left is still gray, and only a negative count turns red.
        if (count >= 0) {
            counterView.setTextColor(ContextCompat.getColor(activity, R.color.gray));
        } else {
            counterView.setTextColor(ContextCompat.getColor(activity, R.color.red));
        }

        // Every counter update hides the error, so typing clears an "empty title" error straight
        // away.
        errorView.setVisibility(View.GONE);
    }

    private int remainingCharacters() {
        // Remaining equals 40 minus the current text length.
        return MAX_LENGTH - titleField.getText().toString().length();
    }

    public boolean isTitleValid() {
        if (StringUtils.isEmpty(titleField.getText().toString())) {
            errorView.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the current field text, so the object can stand in for its title in string
        // contexts.
        return getTitle();
    }
}

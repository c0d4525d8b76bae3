package com.rallavik.android.library;

import android.widget.TextView;

public class FieldUtils {

    /**
     * True when the field holds nothing but whitespace.
     */
    public static boolean isEmpty(TextView field) {
        return field.getText().toString().trim().isEmpty();
    }
}

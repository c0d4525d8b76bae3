/*
 * Shows the terms of service, built from HTML in a string resource, under a toolbar title, and
 * makes the links in it clickable.
 */
package com.rallavik.android.screens;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.screens.base.ToolbarScreen;

public class TermsScreen extends ToolbarScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_terms);

        setToolbarTitle(R.string.terms_of_service);
        TextView content = (TextView) findViewById(R.id.tv_content);
        // The string resource holds HTML markup, as the contact us text does.
        content.setText(Html.fromHtml(getString(R.string.terms_content)));
        // Without this movement method the links would show but would not respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

/*
 * Shows a static contact page whose text comes from an HTML string resource.
 */
package com.rallavik.android.screens;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.screens.base.ToolbarScreen;

public class ContactUsScreen extends ToolbarScreen {

    //------------------------------------------------------------------------------
    // Events
    //------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_contact_us);

        setToolbarTitle(R.string.contact_us);
        TextView contact = (TextView) findViewById(R.id.tv_content);
        // The HTML is turned into styled text, and LinkMovementMethod makes any links in it
        // respond to taps.
        contact.setText(Html.fromHtml(getString(R.string.contact_us_content)));
        contact.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

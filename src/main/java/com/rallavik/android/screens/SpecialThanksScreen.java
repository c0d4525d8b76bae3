/*
 * Shows the special thanks text, built from HTML in a string resource, under a toolbar title, and
 * makes the links in it clickable.
 */
package com.rallavik.android.screens;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.screens.base.ToolbarScreen;

public class SpecialThanksScreen extends ToolbarScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_special_thanks);

        setToolbarTitle(R.string.special_thanks);
        TextView content = (TextView) findViewById(R.id.tv_content);
        // The string resource holds HTML markup, as the contact us text does.
        content.setText(Html.fromHtml(getString(R.string.special_thanks_content)));
        // Without this movement method the links would show but would not respond to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

package com.rallavik.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.rallavik.android.AppTest;
import com.rallavik.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StaticScreensTest extends AppTest {

    @Test
    public void contactUsTermsSpecialThanksAndJoinTheTeamShowTheirTexts() {
        Activity contact = Robolectric.buildActivity(ContactUsScreen.class).setup().get();
        assertEquals("Contact us", text(contact.findViewById(R.id.tv_toolbar_header)));
        TextView content = contact.findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("Write to us at hello@example.com"));
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:hello@example.com", mail.getDataString());

        Activity terms = Robolectric.buildActivity(TermsScreen.class).setup().get();
        assertEquals("Terms of service", text(terms.findViewById(R.id.tv_toolbar_header)));
        assertTrue(text(terms.findViewById(R.id.tv_content)).startsWith("By using Rallavik you agree"));

        Activity thanks = Robolectric.buildActivity(SpecialThanksScreen.class).setup().get();
        assertEquals("Special thanks", text(thanks.findViewById(R.id.tv_toolbar_header)));
        assertTrue(text(thanks.findViewById(R.id.tv_content)).startsWith("Thank you to everyone"));

        Activity team = Robolectric.buildActivity(JoinTheTeamScreen.class).setup().get();
        String shown = allTexts(team.findViewById(android.R.id.content));
        assertTrue(shown.contains("Join the team"));
        assertTrue(shown.contains(team.getString(R.string.join_the_team_content)));
    }

    @Test
    public void browserLoadsTheWebsiteItIsGiven() {
        Intent intent = new Intent().putExtra("website", "https://example.com/events");
        Activity browser = Robolectric.buildActivity(BrowserScreen.class, intent).setup().get();
        WebView webView = browser.findViewById(R.id.wv_browser);
        assertEquals("https://example.com/events", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://example.com/events", text(browser.findViewById(R.id.tv_toolbar_header)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String allTexts(View view) {
        if (view instanceof TextView) {
            return text(view) + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}

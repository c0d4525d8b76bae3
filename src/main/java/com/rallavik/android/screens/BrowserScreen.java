package com.rallavik.android.screens;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallavik.android.R;
import com.rallavik.android.screens.base.ToolbarScreen;

/**
 * Shows the page given under "website" in a WebView.
 */
public class BrowserScreen extends ToolbarScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_browser);

        String website = getIntent().getStringExtra("website");
        setToolbarTitle(website);

        WebView webView = (WebView) findViewById(R.id.wv_browser);
        // Without a client, links would leave the app for the phone's browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(website);
    }
}

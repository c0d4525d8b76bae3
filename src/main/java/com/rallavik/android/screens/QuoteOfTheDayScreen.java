/*
 * Loads the first page of quotes, shows the newest one and lets one button subscribe to or
 * unsubscribe from the daily quote. reload starts GetQuotes and shows the progress bar; onQuotes
 * fills the three text views and passes the subscription to showSubscription, which stores it in
 * the shared subscription field and relabels the button. A click reads that field to choose
 * between UnsubscribeQuote and SubscribeQuote. The inner listener's callbacks dismiss the loading
 * dialog and, on success, send the new subscription back through showSubscription, so the button
 * follows the latest successful answer.
 */
package com.rallavik.android.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.library.LoadingDialog;
import com.rallavik.android.library.ToastUtils;
import com.rallavik.android.library.quote.GetQuotes;
import com.rallavik.android.library.quote.subscription.SubscribeQuote;
import com.rallavik.android.library.quote.subscription.UnsubscribeQuote;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.api.ErrorCode;
import com.rallavik.api.model.Quote;
import com.rallavik.api.model.QuoteSubscription;

import java.util.List;

/**
 * Shows the newest quote with its person and credentials, and a button that subscribes to the
 * daily quote or unsubscribes from it.
 */
public class QuoteOfTheDayScreen extends ToolbarScreen implements GetQuotes.Listener {
    private TextView messageView, personView, credentialsView;
    private Button subscribeButton;
    private LoadingDialog progressDialog;

    /**
     * Last subscription the server returned. It is null until the first load answers, and
     * isSubscribed reads it to pick both the button's label and the request a click sends.
     */
    private QuoteSubscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_quote_of_the_day);
        setToolbarTitle(R.string.quote_of_the_day);

        messageView = findViewById(R.id.tv_message);
        personView = findViewById(R.id.tv_person);
        credentialsView = findViewById(R.id.tv_credentials);
        subscribeButton = findViewById(R.id.btn_subscribe);
        // The screen itself is the click listener, so onClick passes every click to the base class
        // before it checks for this button.
        subscribeButton.setOnClickListener(this);

        progressDialog = new LoadingDialog(this);
        reload();
    }

    @Override
    protected void reload() {
        showProgressBar();

        // Offset 0 asks for the first page, whose first entry onQuotes shows as the newest quote.
        GetQuotes request = new GetQuotes(this, 0);
        request.setListener(this);
        request.execute();
    }

    @Override
    public void onQuotes(List<Quote> quotes, QuoteSubscription qs) {
        hideProgressBar();

        // The first quote of the first page is the newest one.
        if (!quotes.isEmpty()) {
            Quote quote = quotes.get(0);
            messageView.setText(quote.getMessage());
            personView.setText(quote.getPerson());
            credentialsView.setText(quote.getCredentials());
        }

        // Runs even when the list is empty, so the button's label still follows qs.
        showSubscription(qs);
    }

    /**
     * No subscription counts as not subscribed.
     */
    private void showSubscription(QuoteSubscription qs) {
        subscription = qs;
        // The button is made visible here, after any answer, whether or not that answer carries a
        // subscription.
        subscribeButton.setVisibility(View.VISIBLE);
        if (isSubscribed()) {
            subscribeButton.setText(R.string.unsubscribe_from_quotes);
        } else {
            subscribeButton.setText(R.string.subscribe_to_quotes);
        }
    }

    private boolean isSubscribed() {
        // Example: if qs is null this gives false, so the button offers to subscribe and a click
        // sends SubscribeQuote.
        return subscription != null && subscription.isSubscribed();
    }

    @Override
    public void onException(Exception e) {
        hideProgressBar();
        ToastUtils.showException(this, e);
    }

    @Override
    public void onApiError(ErrorCode errorCode) {
        hideProgressBar();
        ToastUtils.showError(this, errorCode);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_subscribe) {
            SubscriptionListener listener = new SubscriptionListener();
            if (isSubscribed()) {
                progressDialog.setMessage(R.string.unsubscribing_from_quotes);
                UnsubscribeQuote request = new UnsubscribeQuote(this);
                request.setListener(listener);
                request.execute();
            } else {
                progressDialog.setMessage(R.string.subscribing_to_quotes);
                SubscribeQuote request = new SubscribeQuote(this);
                request.setListener(listener);
                request.execute();
            }
            // Both requests share one dialog and differ only in the message set above. Every
            // callback of SubscriptionListener dismisses it.
            progressDialog.show();
        }
    }

    /**
     * Kept apart from the quote loading, so the button's requests have their own failure
     * handling.
     */
    private class SubscriptionListener implements SubscribeQuote.Listener, UnsubscribeQuote.Listener {

        @Override
        public void onSubscription(QuoteSubscription qs) {
            progressDialog.dismiss();
            showSubscription(qs);
        }

        @Override
        public void onUnsubscription(QuoteSubscription qs) {
            progressDialog.dismiss();
            showSubscription(qs);
        }

        @Override
        public void onApiError(ErrorCode error) {
            progressDialog.dismiss();
            ToastUtils.showError(QuoteOfTheDayScreen.this, error);
        }

        @Override
        public void onException(Exception e) {
            progressDialog.dismiss();
            ToastUtils.showException(QuoteOfTheDayScreen.this, e);
        }
    }
}

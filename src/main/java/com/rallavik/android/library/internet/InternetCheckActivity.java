/*
 * Base activity that opens the no-internet screen whenever there is no connection at create or
 * resume. It calls reload when that screen returns RESULT_OK.
 */
package com.rallavik.android.library.internet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Checks the connection on create and on every resume. Subclasses react to recovery by overriding
 * reload.
 */
public class InternetCheckActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InternetUtils.checkConnection(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InternetUtils.checkConnection(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3000 is the request code InternetUtils.openNoInternetScreen uses, and NoInternetScreen
        // sets RESULT_OK only after a retry that finds a connection.
        if (requestCode == 3000
                && resultCode == RESULT_OK) {
            reload();
        }
    }

    protected void reload() {
    }
}

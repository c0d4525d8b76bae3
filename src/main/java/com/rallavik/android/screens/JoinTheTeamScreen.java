/*
 * Shows the fixed join-the-team layout; it handles no input and sends no request.
 */
package com.rallavik.android.screens;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.rallavik.android.R;

public class JoinTheTeamScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_join_the_team);
    }

}

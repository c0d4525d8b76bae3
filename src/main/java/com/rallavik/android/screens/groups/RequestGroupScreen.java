/*
 * Screen with one button that opens a user chat addressed with the project number from
 * ServerConfig. onClick first passes the click to ToolbarScreen, so toolbar buttons keep working,
 * and then checks for the send button's id.
 */
package com.rallavik.android.screens.groups;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rallavik.android.R;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.android.screens.base.ToolbarScreen;
import com.rallavik.api.ServerConfig;

public class RequestGroupScreen extends ToolbarScreen implements View.OnClickListener {
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_request_group);
        setToolbarTitle(R.string.new_group);
        sendButton = (Button) findViewById(R.id.btn_send_a_message);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Toolbar buttons have other ids, so they never start the chat.
        if (sendButton != null && sendButton.getId() == v.getId()) {
            Navigator.openUserChat(this, ServerConfig.getProjectNumber());
        }
    }
}

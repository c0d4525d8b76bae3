/*
 * Shows one search result with a picture, a full name and a chat button. The click listeners are
 * set once in the constructor, and bind() supplies the activity and user that onClick() uses
 * later. A tap on the photo or name opens the profile, and a tap on the chat button opens a chat.
 */
package com.rallavik.android.adapters.user;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.library.ImageLoader;
import com.rallavik.android.library.data.UserSession;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.api.model.User;

public class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView photo;
    private TextView name;
    private ImageView chatButton;

    private Activity activity;
    /**
     * Set only by bind(), and read by onClick().
     */
    private User user;

    public UserHolder(View view) {
        super(view);

        photo = (ImageView) view.findViewById(R.id.iv_photo);
        photo.setOnClickListener(this);

        name = (TextView) view.findViewById(R.id.tv_name);
        name.setOnClickListener(this);

        chatButton = (ImageView) view.findViewById(R.id.btn_chat);
        chatButton.setOnClickListener(this);
    }

    public void bind(Activity activity, User user) {
        this.activity = activity;
        this.user = user;

        ImageLoader.loadPicture(activity, user, photo, 30);

        name.setText(user.getFullName());

        // The session is fetched on every bind. Visibility is set in both branches because a
        // recycled holder keeps the previous row's state.
        UserSession session = UserSession.getInstance(activity);

        // no chat button for the signed-in user
        if (user.getId() == session.getId())
            chatButton.setVisibility(View.GONE);
        else
            chatButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if ((photo != null && photo.getId() == v.getId()) || (name != null && name.getId() == v.getId()))
            Navigator.openProfile(activity, user);

        if (chatButton != null && chatButton.getId() == v.getId())
            Navigator.openChatWithUser(activity, user);
    }

}

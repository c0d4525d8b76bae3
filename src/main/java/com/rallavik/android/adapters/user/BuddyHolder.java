/*
 * Shows one user's picture and full name, and a tap on either opens that user's profile.
 */
package com.rallavik.android.adapters.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.library.ImageLoader;
import com.rallavik.android.screens.base.Navigator;
import com.rallavik.api.model.User;

public class BuddyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;

    private ImageView photo;
    private TextView name;

    private User buddy;

    /**
     * The views are looked up once here, and bind() only fills them, so a recycled holder reuses
     * the same views.
     */
    public BuddyHolder(Context context, View view) {
        super(view);
        this.context = context;
        this.photo = (ImageView) view.findViewById(R.id.iv_buddy);
        this.name = (TextView) view.findViewById(R.id.tv_name);
    }

    public void bind(User buddy) {
        this.buddy = buddy;

        ImageLoader.loadPicture(context, buddy, photo, 30);
        name.setText(buddy.getFullName());

        photo.setOnClickListener(this);
        name.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Matches clicks against the layout ids rather than the stored views; both branches open
        // the profile of the buddy from the latest bind.
        if (view.getId() == R.id.iv_buddy)
            Navigator.openProfile(context, buddy);

        if (view.getId() == R.id.tv_name)
            Navigator.openProfile(context, buddy);
    }

}

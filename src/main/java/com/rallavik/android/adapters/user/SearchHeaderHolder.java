/*
 * Holds the search list's header row and shows the query string as given, with no template around
 * it.
 */
package com.rallavik.android.adapters.user;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallavik.android.R;

public class SearchHeaderHolder extends RecyclerView.ViewHolder {

    private TextView message;

    public SearchHeaderHolder(View view) {
        super(view);
        this.message = (TextView) view.findViewById(R.id.tv_message);
    }

    public void setMessage(String query) {
        message.setText(query);
    }

}

/*
 * Displays one location name with a check mark and a bottom border, and reports taps on the row to
 * the chooser's listener. The check view may be absent from the inflated layout, so each use of it
 * is null-guarded. It starts hidden, and bind shows it only for the selected item. Taps before a
 * listener is set are ignored.
 */
package com.rallavik.android.location;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavik.android.R;
import com.rallavik.android.dialogs.LocationChooserDialog;
import com.rallavik.api.model.SearchResult;

public class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private SearchResult item;

    private LocationChooserDialog.LocationSelectedListener listener;

    private TextView nameView;
    private ImageView checkView;
    private View borderView;

    public LocationViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);
        nameView = (TextView) itemView.findViewById(R.id.name);
        checkView = (ImageView) itemView.findViewById(R.id.check);
        // findViewById returns null when the inflated layout lacks this id, hence the guard.
        if (checkView != null) checkView.setVisibility(View.GONE);
        borderView = itemView.findViewById(R.id.border);
    }

    public void setListener(LocationChooserDialog.LocationSelectedListener listener) {
        this.listener = listener;
    }

    public void bind(SearchResult item, boolean isLastItem, boolean isSelected) {
        this.item = item;
        nameView.setText(item.getName());
        // Both branches set visibility because a recycled holder keeps the previous row's state.
        if (isLastItem) {
            borderView.setVisibility(View.GONE);
        } else {
            borderView.setVisibility(View.VISIBLE);
        }
        if (checkView != null) {
            if (isSelected) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Passes the item from the most recent bind.
            listener.onLocationChosen(item);
        }
    }
}

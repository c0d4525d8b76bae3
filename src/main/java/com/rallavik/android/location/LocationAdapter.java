/*
 * Backs a location chooser list of SearchResult rows, where each row's rank selects its layout.
 * setItems appends results not already present by id. filter instead swaps the whole list for
 * every known location whose name contains the keyword, reloaded from LocationData on each call.
 * Binding marks the last row, which hides its border, and the row whose id matches the selected
 * result, which shows a check; each holder also gets the chooser's listener. setListener and
 * setSelected only store values, which take effect when rows are next bound.
 */
package com.rallavik.android.location;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavik.android.R;
import com.rallavik.android.adapters.location.LocationData;
import com.rallavik.android.dialogs.LocationChooserDialog;
import com.rallavik.api.LocationUtils;
import com.rallavik.api.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationViewHolder> {

    private Activity activity;
    private List<SearchResult> items;
    private LinearLayoutManager layoutManager;

    private SearchResult selected;

    private LocationChooserDialog.LocationSelectedListener listener;

    public LocationAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    public void setListener(LocationChooserDialog.LocationSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Appends rather than replaces: existing entries stay, and any result whose id is already
     * listed is skipped.
     */
    public void setItems(List<SearchResult> items) {
        for (SearchResult item : items) {
            if (!containsItem(item)) {
                this.items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void setSelected(SearchResult selected) {
        this.selected = selected;
    }

    private boolean containsItem(SearchResult item) {
        for (SearchResult existing : items) {
            if (item.getId() == existing.getId()) {
                return true;
            }
        }
        return false;
    }

    private void replaceItems(List<SearchResult> newItems) {
        // The given list becomes the backing list by reference. filter passes a list it has just
        // built.
        this.items = newItems;
        notifyDataSetChanged();
    }

    // Case-insensitive name filter over all known locations
    public void filter(String keyword) {
        List<SearchResult> filteredItems = new ArrayList<>();
        List<SearchResult> allItems = LocationUtils.listLocations(LocationData.load(activity));
        for (SearchResult item : allItems) {
            if (item.getName().toLowerCase().contains(keyword.toLowerCase())) {
                filteredItems.add(item);
            }
        }
        replaceItems(filteredItems);
    }

    public void clearItems() {
        // No notify happens here. The view shows the empty list only after a later setItems or
        // filter calls notifyDataSetChanged.
        this.items = new ArrayList<>();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public LocationViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.holder_location_province, parent, false);

        // The province layout is inflated first and replaced only when viewType is 1, so any other
        // rank, such as 0 or 2, keeps the province layout.
        if (viewType == 1) {
            itemView = inflater.inflate(R.layout.holder_location_city, parent, false);
        }

        return new LocationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(LocationViewHolder holder, int position) {
        SearchResult item = items.get(position);
        // Only the row at size - 1 counts as last; with 3 items only position 2 hides its border.
        holder.bind(item, position == items.size() - 1, isSelected(item));
        holder.setListener(listener);
    }

    private boolean isSelected(SearchResult item) {
        // A null selection means no row shows a check.
        return selected != null && selected.getId() == item.getId();
    }

    @Override
    public int getItemViewType(int position) {
        // The rank is returned unchanged as the view type that createHolder switches on.
        return items.get(position).getRank();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public LinearLayoutManager getLayoutManager() {
        // Created on first request and reused after that, so repeated calls return the same
        // instance.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(activity);
        }
        return layoutManager;
    }
}

/*
 * Feeds a RecyclerView with Daily items, keeping them unique by id and ordered by descending
 * timestamp. addItems merges incoming items into the stored list, then re-sorts it and notifies
 * the view, so every call causes a full rebind. onCreateViewHolder inflates one row layout and
 * gives each holder the activity; onBindViewHolder hands the item at a position to its holder. The
 * layout manager is built once in the constructor and exposed so the caller can attach it.
 */
package com.rallavik.android.daily;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallavik.android.R;
import com.rallavik.api.model.Daily;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DailyAdapter extends RecyclerView.Adapter<DailyViewHolder> {

    private Activity activity;
    private List<Daily> items;
    private LinearLayoutManager layoutManager;

    public DailyAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
        this.layoutManager = new LinearLayoutManager(activity);
    }

    /**
     * An item whose id is already stored is skipped. Duplicates inside newItems are dropped too,
     * because each accepted item joins items before the next check. Each check is a linear scan,
     * so a batch costs quadratic time.
     */
    public void addItems(List<Daily> newItems) {
        for (Daily item : newItems) {
            if (!containsItem(item)) {
                this.items.add(item);
            }
        }
        sortItems();
    }

    // Newest first
    private void sortItems() {
        Collections.sort(items, new Comparator<Daily>() {
            public int compare(Daily o1, Daily o2) {
                return compareItems(o1, o2);
            }

            public int compareItems(Daily o1, Daily o2) {
                // The operands are reversed to give descending order: for timestamps 100 and 200
                // this compares 200 with 100, so the 200 item comes first.
                return Long.valueOf(o2.getTimestamp()).compareTo(o1.getTimestamp());
            }
        });
        // Runs even when no new item was added, so the whole list redraws on every addItems call.
        notifyDataSetChanged();
    }

    private boolean containsItem(Daily item) {
        for (Daily existing : items) {
            // Identity is the id alone. A later copy with a known id does not replace the stored
            // one, even if its other fields differ.
            if (item.getId() == existing.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public DailyViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.holder_daily, parent, false);
        return new DailyViewHolder(activity, view);
    }

    @Override
    public void onBindViewHolder(DailyViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(DailyViewHolder holder, int position) {
        Daily item = items.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }
}

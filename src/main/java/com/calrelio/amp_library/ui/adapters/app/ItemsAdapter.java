/*
 * Each AdaptableItem gives its own view type, creates its own holder and binds itself, so the
 * adapter only routes rows by position. onCreateViewHolder is given only a view type, so it asks
 * the first current item with that type to create the holder. attachListeners then runs once on
 * each new holder, before any binding.
 */
package com.calrelio.amp_library.ui.adapters.app;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelio.amp_library.model.AdaptableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows that make and bind their own holders; subclasses add listeners in attachListeners.
 */
public class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<AdaptableItem> items = new ArrayList<>();

    public void setItems(List<AdaptableItem> items) {
        // Copies the given list, so later changes to the caller's list don't alter the rows until
        // setItems is called again; then every row is redrawn.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void attachListeners(RecyclerView.ViewHolder holder) {
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        for (AdaptableItem item : items) {
            if (item.getViewType() == viewType) {
                RecyclerView.ViewHolder holder = item.getViewHolder(parent);
                attachListeners(holder);
                return holder;
            }
        }
        throw new IllegalStateException("No row of view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        items.get(position).bindHolder(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

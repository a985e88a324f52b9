/*
 * Shows the mixed rows of a local search or detail list. The RecyclerView holds this adapter,
 * which forwards every adapter call to an inner ItemsAdapter. setItems hands a new row list to the
 * inner adapter on the main thread and redraws. getItem unwraps a row to its model object, and
 * taps on item rows reach the one SearchListener through it.
 */
package com.calrelio.amp_library.ui.adapters.local;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelio.amp_library.model.AdaptableItem;
import com.calrelio.amp_library.ui.adapters.app.ItemsAdapter;
import com.calrelio.amp_library.ui.modelviews.local.BaseAdaptableItem;
import com.calrelio.amp_library.ui.modelviews.local.LocalItemView;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The rows of a search of the device's library: section headers, songs, artists and albums.
 */
public class SearchLocalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface SearchListener {

        void onItemClick(View v, int position, Object item);

        void onOverflowClick(View v, int position, Object item);
    }

    private SearchListener listener;

    /**
     * The inner adapter owns the row list, the view types and the holders, and this class only
     * forwards to it, so the two never disagree on count or type.
     */
    private final ItemsAdapter rows = new ItemsAdapter() {
        @Override
        public void attachListeners(RecyclerView.ViewHolder holder) {
            // Holders of any other kind get no click callback at all.
            if (!(holder instanceof LocalItemView.ViewHolder)) return;
            ((LocalItemView.ViewHolder) holder).setClickListener((v, position, overflow) -> {
                // The listener is read at tap time, so one set after the rows are bound still gets
                // the taps; with none set, taps are dropped.
                if (listener == null) return;
                if (overflow) listener.onOverflowClick(v, position, getItem(position));
                else listener.onItemClick(v, position, getItem(position));
            });
        }
    };

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the rows on the main thread; unsubscribing drops an update not shown yet.
     */
    public Subscription setItems(List<AdaptableItem> items) {
        // observeOn posts the delivery even when called on the main thread, so the list swap and
        // notifyDataSetChanged always run together there.
        return Observable.just(items).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> {
            rows.setItems(list);
            notifyDataSetChanged();
        });
    }

    /**
     * The song, artist, album or header the row shows.
     */
    public Object getItem(int position) {
        AdaptableItem row = rows.items.get(position);
        // A row that is not a BaseAdaptableItem gives null.
        return row instanceof BaseAdaptableItem ? ((BaseAdaptableItem<?, ?>) row).getItem() : null;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return rows.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        rows.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return rows.getItemCount();
    }
}

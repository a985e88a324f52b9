/*
 * Builds and persists the ordering and visibility of four online category tabs: Genres, Artists,
 * Spotlight and Moods. The constructor reads an order index and a show flag for each category from
 * default SharedPreferences and builds one TabViewDialog row per slot. Taps and drag-handle
 * presses on bound rows go to a TabListener. updatePreferences writes each row's current position
 * and checked state back under the same keys, which the constructor reads on the next build.
 * validatePref checks a proposed toggle against the rule that at least one row stays checked.
 */
package com.calrelio.amp_library.ui.adapters.soundcloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.calrelio.amp_library.R;
import com.calrelio.amp_library.model.CategoryItem;
import com.calrelio.amp_library.ui.adapters.app.ItemsAdapter;
import com.calrelio.amp_library.ui.modelviews.app.TabViewDialog;

import java.util.ArrayList;
import java.util.List;

public class TabsAdapterSC extends ItemsAdapter {

    /**
     * Receives row taps and drag starts; it stays null until setListener is called.
     */
    private TabListener mListener;

    /**
     * Default shared preferences for the context, read in the constructor and written in
     * updatePreferences.
     */
    private SharedPreferences mPrefs;
    private Context mContext;

    /**
     * Each ORDER key stores a zero-based slot in the tab list.
     */
    public static final String GENRES_ORDER_ONLINE = "genres_order_online";
    public static final String ARTISTS_ORDER_ONLINE = "artists_order_online";
    public static final String SPOTLIGHT_ORDER_ONLINE = "spotlight_order_online";
    public static final String MOOD_ORDER_ONLINE = "mood_order_online";
    /**
     * Each SHOW key stores whether that category's row is checked.
     */
    public static final String SHOW_GENRES_ONLINE = "show_genres_online";
    public static final String SHOW_ARTISTS_ONLINE = "show_artists_online";
    public static final String SHOW_SPOTLIGHT = "show_spotlight_online";
    public static final String SHOW_MOOD_ONLINE = "show_mood_online";

    public TabsAdapterSC(Context mContext) {
        super();
        this.mContext = mContext;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Every category is shown unless a stored flag says otherwise.
        boolean isGenresChecked = mPrefs.getBoolean(SHOW_GENRES_ONLINE, true);
        boolean isArtistsChecked = mPrefs.getBoolean(SHOW_ARTISTS_ONLINE, true);
        boolean isSpotlightChecked = mPrefs.getBoolean(SHOW_SPOTLIGHT, true);
        boolean isMoodChecked = mPrefs.getBoolean(SHOW_MOOD_ONLINE, true);
        // With no stored orders, slots are 0 Spotlight, 1 Artists, 2 Genres, 3 Moods.
        int spotlightOrder = mPrefs.getInt(SPOTLIGHT_ORDER_ONLINE, 0);
        int artistsOrder = mPrefs.getInt(ARTISTS_ORDER_ONLINE, 1);
        int genresOrder = mPrefs.getInt(GENRES_ORDER_ONLINE, 2);
        int moodOrder = mPrefs.getInt(MOOD_ORDER_ONLINE, 3);

        List<CategoryItem> categoryItems = new ArrayList<>();

        // For each slot 0 to 3, the if/else chain adds the first category whose order matches,
        // checked as genres, artists, spotlight, mood. If two categories share a slot, only one is
        // added. A category whose order is outside 0 to 3 is left out.
        for (int i = 0; i < 4; i++) {
            if (genresOrder == i) {
                categoryItems.add(new CategoryItem(mContext.getString(R.string.genres_title), isGenresChecked));
            } else if (artistsOrder == i) {
                categoryItems.add(new CategoryItem(mContext.getString(R.string.artists_title), isArtistsChecked));
            } else if (spotlightOrder == i) {
                categoryItems.add(new CategoryItem(mContext.getString(R.string.spotlight), isSpotlightChecked));
            } else if (moodOrder == i) {
                categoryItems.add(new CategoryItem(mContext.getString(R.string.moods), isMoodChecked));
            }
        }

        // Each CategoryItem is wrapped in a TabViewDialog row, and the raw List cast lets the
        // result pass to setItems.
        setItems((List) Stream.of(categoryItems)
                .map(TabViewDialog::new)
                .collect(Collectors.toList()));
    }

    private void handleItemClick(RecyclerView.ViewHolder holder, View v) {

        if (mListener != null) {

            // A holder that is being removed or rebound reports NO_POSITION, so its tap is dropped
            // instead of indexing items.
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mListener.onItemClick(v, holder.getAdapterPosition(), ((TabViewDialog) items.get(holder.getAdapterPosition())).getCategoryItem());
            }
        }
    }

    private boolean handleDragTouch(RecyclerView.ViewHolder holder, View v, MotionEvent event) {

        // Only the initial press starts a drag. Returning false leaves the touch unconsumed.
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            mListener.onStartDrag(holder);
        }
        return false;
    }

    @Override
    public void attachListeners(final RecyclerView.ViewHolder holder) {
        super.attachListeners(holder);

        // Only tab rows get the click and drag listeners. The drag touch listener is set only when
        // the row has a drag handle.
        if (holder instanceof TabViewDialog.ViewHolder) {

            holder.itemView.setOnClickListener(v -> handleItemClick(holder, v));

            TabViewDialog.ViewHolder tabViewHolder = (TabViewDialog.ViewHolder) holder;
            if (tabViewHolder.getDragHandle() != null) {
                tabViewHolder.getDragHandle().setOnTouchListener((v, event) -> handleDragTouch(holder, v, event));
            }
        }
    }

    public void setListener(TabListener listener) {
        mListener = listener;
    }

    /**
     * Callbacks for the screen hosting the list: a row was tapped, or its drag handle was pressed.
     */
    public interface TabListener {

        void onItemClick(View view, int position, CategoryItem categoryItem);

        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    /**
     * Call this to write out the changes to SharedPreferences.
     */
    public void updatePreferences() {

        // Rows are matched to keys by comparing titles with the current localized strings. A row
        // whose title matches none of them is skipped.
        String genresTitle = mContext.getString(R.string.genres_title);
        String artistsTitle = mContext.getString(R.string.artists_title);
        String spotlightTitle = mContext.getString(R.string.spotlight);
        String moodTitle = mContext.getString(R.string.moods);

        SharedPreferences.Editor editor = mPrefs.edit();

        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            CategoryItem info = ((TabViewDialog) items.get(i)).getCategoryItem();

            if (info.title.equals(genresTitle)) {
                // The row's index becomes the stored order. For example, Genres dragged to the top
                // stores 0.
                editor.putInt(GENRES_ORDER_ONLINE, i);
                editor.putBoolean(SHOW_GENRES_ONLINE, info.checked);

            } else if (info.title.equals(artistsTitle)) {
                editor.putInt(ARTISTS_ORDER_ONLINE, i);
                editor.putBoolean(SHOW_ARTISTS_ONLINE, info.checked);

            } else if (info.title.equals(spotlightTitle)) {
                editor.putInt(SPOTLIGHT_ORDER_ONLINE, i);
                editor.putBoolean(SHOW_SPOTLIGHT, info.checked);

            } else if (info.title.equals(moodTitle)) {
                editor.putInt(MOOD_ORDER_ONLINE, i);
                editor.putBoolean(SHOW_MOOD_ONLINE, info.checked);
            }

            // apply runs after every row, queuing the edits made so far to be saved in the
            // background.
            editor.apply();
        }
    }

    /**
     * Prevents the user from unchecking all rows
     */
    public boolean validatePref(int position, CategoryItem item) {

        ((TabViewDialog) items.get(position)).getCategoryItem().setChecked(!item.isChecked());

        // After the toggle, the loop looks for any checked row. When item is the object held at
        // position, the second setChecked flips the row back, so the row ends in its starting
        // state on both paths. Only the result shows whether the toggle would leave at least one
        // row checked.
        for (int x = 0; x < items.size(); x++) {
            if (((TabViewDialog) items.get(x)).getCategoryItem().checked) {
                ((TabViewDialog) items.get(position)).getCategoryItem().setChecked(!item.isChecked());
                return true;
            }
        }
        ((TabViewDialog) items.get(position)).getCategoryItem().setChecked(!item.isChecked());
        // Reached only when the toggle would leave no row checked.
        return false;
    }
}

/*
 * Lets the user choose which of five spotlight categories to show and in what order, backed by the
 * default shared preferences. The constructor reads a stored order index and a show flag for each
 * category, builds CategoryItems in slot order and wraps each one in a TabViewDialogDragless row.
 * Taps on those rows go through handleItemClick to the TabListener. updatePreferences walks the
 * rows in their current order and writes each row's position and checked state back, keyed by its
 * displayed title.
 */
package com.calrelio.amp_library.ui.adapters.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.calrelio.amp_library.R;
import com.calrelio.amp_library.model.CategoryItem;
import com.calrelio.amp_library.ui.modelviews.app.TabViewDialogDragless;

import java.util.ArrayList;
import java.util.List;

public class SpotlightPrefAdapter extends ItemsAdapter {

    private TabListener mListener;

    public static final String SHOW_FAV_ARTIST = "show_fav_artist";
    public static final String SHOW_FAV_GENRE = "show_fav_genre";
    public static final String SHOW_FAV_MOOD = "show_fav_mood";
    public static final String SHOW_FAV_SONG = "show_fav_song";
    public static final String SHOW_RECENTLY_PLAYED = "show_recently_played";

    private static final String FAV_ARTIST_ORDER = "fav_artist_order";
    private static final String FAV_SONG_ORDER = "fav_song_order";
    private static final String RECENTLY_PLAYED_ORDER = "recently_played_order";
    private static final String FAV_GENRE_ORDER = "fav_genre_order";
    private static final String FAV_MOOD_ORDER = "fav_mood_order";

    private Context mContext;
    private SharedPreferences mPrefs;

    public SpotlightPrefAdapter(Context context) {

        mContext = context;

        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // With nothing stored, genre takes slot 0, artist slot 1, mood slot 2, songs slot 3 and
        // recently played slot 4.
        final int favArtistOrder = mPrefs.getInt(FAV_ARTIST_ORDER, 1);
        final int favSongOrder = mPrefs.getInt(FAV_SONG_ORDER, 3);
        final int recentlyPlayedOrder = mPrefs.getInt(RECENTLY_PLAYED_ORDER, 4);
        final int favGenreOrder = mPrefs.getInt(FAV_GENRE_ORDER, 0);
        final int favMoodOrder = mPrefs.getInt(FAV_MOOD_ORDER, 2);

        // A category with no stored flag starts checked.
        final boolean favArtist = mPrefs.getBoolean(SHOW_FAV_ARTIST, true);
        final boolean favSong = mPrefs.getBoolean(SHOW_FAV_SONG, true);
        final boolean recentlyPlayed = mPrefs.getBoolean(SHOW_RECENTLY_PLAYED, true);
        final boolean favGenre = mPrefs.getBoolean(SHOW_FAV_GENRE, true);
        final boolean favMood = mPrefs.getBoolean(SHOW_FAV_MOOD, true);

        final List<CategoryItem> categoryItems = new ArrayList<>();

        // Slots 0 to 4 are filled in order, and each slot takes the first category in this chain
        // whose stored order equals it. If two categories share an order, only one row appears,
        // and a category whose order lies outside 0 to 4 is left out.
        for (int i = 0; i < 5; i++) {
            if (favArtistOrder == i) {
                categoryItems.add(new CategoryItem(mContext.getString(R.string.fav_artist_title), favArtist));

            } else if (favSongOrder == i) {
                categoryItems.add(new CategoryItem(mContext.getString(R.string.fav_songs), favSong));

            } else if (recentlyPlayedOrder == i) {
                categoryItems.add(new CategoryItem(mContext.getString(R.string.recently_played), recentlyPlayed));

            } else if (favGenreOrder == i) {
                // Genre and mood titles join two strings with a space, and updatePreferences
                // rebuilds them the same way so it can recognise these rows.
                categoryItems.add(new CategoryItem(mContext.getString(R.string.fav_title_s) + " " + mContext.getString(R.string.genres_title), favGenre));

            } else if (favMoodOrder == i) {
                categoryItems.add(new CategoryItem(mContext.getString(R.string.fav_title_s) + " " + mContext.getString(R.string.moods), favMood));

            }
        }

        // Each CategoryItem becomes one TabViewDialogDragless row, and setItems installs the rows
        // in slot order.
        List viewModels = Stream.of(categoryItems)
                .map(TabViewDialogDragless::new)
                .collect(Collectors.toList());

        setItems(viewModels);
    }

    public interface TabListener {
        void onItemClick(View view, int position, CategoryItem categoryItem);
    }

    private void handleItemClick(RecyclerView.ViewHolder viewHolder, View view) {

        // The position is read when the click happens, and the click is dropped if the row is no
        // longer bound to an item or no listener is set.
        if (mListener != null
                && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {

            mListener.onItemClick(view, viewHolder.getAdapterPosition(), ((TabViewDialogDragless) items.get(viewHolder.getAdapterPosition())).getCategoryItem());

        }
    }

    @Override
    public void attachListeners(RecyclerView.ViewHolder holder) {
        super.attachListeners(holder);

        if (holder instanceof TabViewDialogDragless.ViewHolder) {
            holder.itemView.setOnClickListener(view -> handleItemClick(holder, view));
        }
    }

    public void setListener(TabListener listener) {
        this.mListener = listener;
    }

    /**
     * Each row's stored order becomes its current index, so the next constructor run lists the
     * categories in this order. For example, a recently played row now at index 0 writes 0 under
     * its order key along with its checked flag.
     */
    public void updatePreferences() {

        final String favArtistTitle = mContext.getString(R.string.fav_artist_title);
        final String songsTitle = mContext.getString(R.string.fav_songs);
        final String recentlyPlayedTitle = mContext.getString(R.string.recently_played);
        final String genreTitle = mContext.getString(R.string.fav_title_s) + " " + mContext.getString(R.string.genres_title);
        final String moodTitle = mContext.getString(R.string.fav_title_s) + " " + mContext.getString(R.string.moods);

        final SharedPreferences.Editor editor = mPrefs.edit();

        final int count = getItemCount();

        // Rows are matched to their preference keys by title alone, so a row whose title equals
        // none of the five built titles writes nothing.
        for (int i = 0; i < count; i++) {
            final CategoryItem categoryItem = ((TabViewDialogDragless) items.get(i)).getCategoryItem();

            if (categoryItem.title.equals(favArtistTitle)) {
                editor.putInt(FAV_ARTIST_ORDER, i);
                editor.putBoolean(SHOW_FAV_ARTIST, categoryItem.checked);
            } else if (categoryItem.title.equals(songsTitle)) {
                editor.putInt(FAV_SONG_ORDER, i);
                editor.putBoolean(SHOW_FAV_SONG, categoryItem.checked);
            } else if (categoryItem.title.equals(recentlyPlayedTitle)) {
                editor.putInt(RECENTLY_PLAYED_ORDER, i);
                editor.putBoolean(SHOW_RECENTLY_PLAYED, categoryItem.checked);
            } else if (categoryItem.title.equals(genreTitle)) {
                editor.putInt(FAV_GENRE_ORDER, i);
                editor.putBoolean(SHOW_FAV_GENRE, categoryItem.checked);
            } else if (categoryItem.title.equalsIgnoreCase(moodTitle)) {
                editor.putInt(FAV_MOOD_ORDER, i);
                editor.putBoolean(SHOW_FAV_MOOD, categoryItem.checked);
            }

            // This runs on every pass, applying the edits gathered up to that row.
            editor.apply();
        }
    }
}

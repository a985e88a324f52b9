/*
 * Lists the device's playlists through ItemsAdapter's rows and sends each row's taps to the one
 * PlaylistListener given to setListener. attachListeners hooks a click callback onto a row holder.
 * The callback looks the playlist up by position in items and routes overflow taps and plain taps
 * to separate methods.
 */
package com.calrelio.amp_library.ui.adapters.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calrelio.amp_library.model.Playlist;
import com.calrelio.amp_library.ui.modelviews.local.LocalItemView;
import com.calrelio.amp_library.ui.modelviews.local.PlaylistView;

/**
 * The device's playlists; a tap opens one, the menu button shows its menu.
 */
public class PlaylistsAdapter extends ItemsAdapter {

    public interface PlaylistListener {

        void onItemClick(View v, int position, Playlist playlist);

        void onOverflowClick(View v, int position, Playlist playlist);
    }

    private PlaylistListener listener;

    public void setListener(PlaylistListener listener) {
        this.listener = listener;
    }

    @Override
    public void attachListeners(RecyclerView.ViewHolder holder) {
        ((LocalItemView.ViewHolder) holder).setClickListener((v, position, overflow) -> {
            // The row is read at tap time, so position picks whichever PlaylistView sits there
            // when the row is tapped.
            Playlist playlist = ((PlaylistView) items.get(position)).getItem();
            if (overflow) listener.onOverflowClick(v, position, playlist);
            else listener.onItemClick(v, position, playlist);
        });
    }
}

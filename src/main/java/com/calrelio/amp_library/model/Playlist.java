/*
 * Holds one device playlist, whose songs come from the MediaStore playlist members URI.
 * favoritesPlaylist finds or creates the playlist named by the localized favourites string.
 */
package com.calrelio.amp_library.model;

import com.calrelio.amp_library.MusicApplication;
import com.calrelio.amp_library.R;
import com.calrelio.amp_library.utils.DataManagerInst;
import com.calrelio.amp_library.utils.handlers.PlaylistUtil;

import android.provider.MediaStore;

import java.io.Serializable;
import java.util.List;

import rx.Observable;

/**
 * A playlist of the device's music library.
 */
public class Playlist implements Serializable {

    public long id;
    public String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The device playlist of favourites, made on first use.
     */
    public static Playlist favoritesPlaylist() {
        // Matching is by the localized name, so after a language change a different playlist is
        // found or created.
        String name = MusicApplication.instance.getString(R.string.favorites);
        // toBlocking().first() blocks the calling thread until the relay emits its list.
        for (Playlist playlist : DataManagerInst.getInstance().getPlaylistsRelay().toBlocking().first()) {
            if (name.equals(playlist.name)) return playlist;
        }
        // Reached only when no playlist has exactly that name.
        return PlaylistUtil.createPlaylist(MusicApplication.instance, name);
    }

    public Observable<List<Song>> getSongsObservable() {
        return DataManagerInst.getInstance().membersOf(MediaStore.Audio.Playlists.Members.getContentUri("external", id));
    }
}

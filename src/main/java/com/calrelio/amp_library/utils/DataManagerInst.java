/*
 * Loads songs and playlists from MediaStore and exposes them as RxJava 1 observables. Each base
 * relay registers a content observer while it has subscribers, re-runs its query on every change,
 * and replays the latest list to new subscribers. Albums and album artists are mapped from the
 * songs relay through Operators, and membersOf and songsWhere take a single snapshot of it.
 * Queries run on whichever thread subscribes or on the one that delivers the change notification.
 */
package com.calrelio.amp_library.utils;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.calrelio.amp_library.MusicApplication;
import com.calrelio.amp_library.model.Album;
import com.calrelio.amp_library.model.AlbumArtist;
import com.calrelio.amp_library.model.Playlist;
import com.calrelio.amp_library.model.Song;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * The device's music library from MediaStore: each relay emits the current list when subscribed and
 * again whenever MediaStore changes, sharing one query among its subscribers.
 */
public class DataManagerInst {

    /**
     * Created lazily, and only inside the synchronized getInstance.
     */
    private static DataManagerInst instance;

    /**
     * Building these chains queries nothing; the first subscription runs the first query.
     */
    private final Observable<List<Song>> songsRelay = observe(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DataManagerInst::querySongs);

    private final Observable<List<Playlist>> playlistsRelay = observe(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, DataManagerInst::queryPlaylists);

    public static synchronized DataManagerInst getInstance() {
        if (instance == null) instance = new DataManagerInst();
        return instance;
    }

    /**
     * Maps each cursor row through rows, in cursor order. A null cursor yields an empty list.
     * try-with-resources closes the cursor even if rows throws.
     */
    private static <T> List<T> query(Uri uri, String[] columns, String selection, Func1<Cursor, T> rows) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = MusicApplication.instance.getContentResolver().query(uri, columns, selection, null, null)) {
            while (cursor != null && cursor.moveToNext()) list.add(rows.call(cursor));
        }
        return list;
    }

    private static List<Song> querySongs() {
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ARTIST, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA};
        // Only rows with a non-zero IS_MUSIC flag are kept. The lambda reads columns by position,
        // so its indices must follow the columns array.
        return query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Audio.Media.IS_MUSIC + " != 0",
                c -> new Song(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getLong(5), c.getString(6)));
    }

    private static List<Playlist> queryPlaylists() {
        String[] columns = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
        // Every playlist row is returned, and columns are read by position.
        return query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, columns, null, c -> new Playlist(c.getLong(0), c.getString(1)));
    }

    private static <T> Observable<List<T>> observe(Uri uri, Func0<List<T>> query) {
        // Each upstream connection registers its own observer on the uri and its descendants, and
        // unregisters it when cancelled. LATEST keeps only the newest list for a slow consumer.
        // replay(1).refCount() shares one connection, hands the last list to late subscribers, and
        // disconnects after the last one leaves, so the next subscriber queries afresh.
        return Observable.<List<T>>create(emitter -> {
            ContentResolver resolver = MusicApplication.instance.getContentResolver();
            ContentObserver observer = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    emitter.onNext(query.call());
                }
            };
            resolver.registerContentObserver(uri, true, observer);
            emitter.setCancellation(() -> resolver.unregisterContentObserver(observer));
            // The observer is registered before this first query, so a change made during the
            // query still triggers a re-emit.
            emitter.onNext(query.call());
        }, Emitter.BackpressureMode.LATEST).replay(1).refCount();
    }

    public Observable<List<Song>> getSongsRelay() {
        return songsRelay;
    }

    public Observable<List<Album>> getAlbumsRelay() {
        // The mapping is rebuilt for each subscriber on every songs emission.
        return songsRelay.map(Operators::songsToAlbums);
    }

    public Observable<List<AlbumArtist>> getAlbumArtistsRelay() {
        return getAlbumsRelay().map(Operators::albumsToAlbumArtists);
    }

    public Observable<List<Playlist>> getPlaylistsRelay() {
        return playlistsRelay;
    }

    /**
     * The songs of a playlist or genre (its members' table), once, in the members' order.
     */
    public Observable<List<Song>> membersOf(Uri members) {
        // first() takes one library snapshot and reads the ids from the members table's audio_id
        // column. Each matching song is appended in member-row order: an id that is missing from
        // the library is skipped, and an id listed twice appears twice.
        return songsRelay.first().map(library -> {
            List<Long> ids = query(members, new String[]{"audio_id"}, null, c -> c.getLong(0));
            List<Song> songs = new ArrayList<>();
            for (long id : ids) {
                for (Song song : library) {
                    if (song.id == id) songs.add(song);
                }
            }
            return songs;
        });
    }

    /**
     * The songs that pass the filter, once.
     */
    public Observable<List<Song>> songsWhere(Func1<Song, Boolean> filter) {
        // The snapshot is filtered in its original order and collected into one list, which is
        // empty when no song passes.
        return songsRelay.first().flatMap(songs -> Observable.from(songs).filter(filter).toList());
    }
}

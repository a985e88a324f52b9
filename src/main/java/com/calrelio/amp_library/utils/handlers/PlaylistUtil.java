/*
 * Keeps the online playlists as one Playlists object under a single Paper key, and the device
 * playlists in MediaStore. Every online change takes the same path: read the whole object, find or
 * create the playlist in it, edit its list, then save, which writes the object back and sends a
 * local broadcast. Favourites and recently played are made on demand by playlistOnline, and one
 * made during a read-only lookup stays unstored. Device playlists are created, filled with play
 * orders after their existing members, and offered as submenu items.
 */
package com.calrelio.amp_library.utils.handlers;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SubMenu;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrelio.amp_library.MusicApplication;
import com.calrelio.amp_library.R;
import com.calrelio.amp_library.http.HttpClient;
import com.calrelio.amp_library.model.Playlist;
import com.calrelio.amp_library.model.Song;
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline;
import com.calrelio.amp_library.model.youtube.GetTracksResponse.GetYoutubeTracksStatsResponse;
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem;
import com.calrelio.amp_library.paper.models.playlists.PlaylistObject;
import com.calrelio.amp_library.paper.models.playlists.Playlists;
import com.calrelio.amp_library.utils.DataManagerInst;

import java.util.ArrayList;
import java.util.List;

import io.paperdb.Paper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The online playlists, kept in Paper, and the device's playlists, kept in MediaStore.
 */
public class PlaylistUtil {

    /**
     * The Paper key of the online playlists.
     */
    public static final String PLAYLISTS_ONLINE = "playlists_youtube";

    /**
     * Sent locally whenever the online playlists change.
     */
    public static final String PLAYLIST_CHANGED = "io.musistream.playlistchanged";

    /**
     * Ids of the built-in playlists; the playlist menu offers no delete for either of them.
     */
    public static final int RECENTLY_PLAYED = 99998;

    public static final int FAVORITES_YOUTUBE = 999996;

    /**
     * Each call reads the stored object again, or returns an empty Playlists when nothing is
     * stored; edits to the result are kept only once save writes it back.
     */
    public static Playlists getPlaylistsOnline() {
        return Paper.book().read(PLAYLISTS_ONLINE, new Playlists());
    }

    /**
     * The write happens before the broadcast, so a receiver that reloads on PLAYLIST_CHANGED reads
     * the new data.
     */
    private static void save(Playlists playlists) {
        Paper.book().write(PLAYLISTS_ONLINE, playlists);
        LocalBroadcastManager.getInstance(MusicApplication.instance).sendBroadcast(new Intent(PLAYLIST_CHANGED));
    }

    /**
     * The playlist of that id, or null.
     */
    private static PlaylistObject find(Playlists playlists, int id) {
        // Linear scan; the first playlist with the id wins.
        for (PlaylistObject playlist : playlists.getPlaylistObjects()) {
            if (playlist.getId() == id) return playlist;
        }
        return null;
    }

    /**
     * The playlist of that id; the built-in ones are made on first use.
     */
    private static PlaylistObject playlistOnline(Playlists playlists, int id) {
        PlaylistObject found = find(playlists, id);
        if (found != null) return found;
        // The favourites id makes the favourite-songs playlist, and any other missing id is made
        // with the recently-played name and that id. The new playlist goes only into the given
        // object, so the caller must save it.
        boolean youtube = id == FAVORITES_YOUTUBE;
        String name = MusicApplication.instance.getString(youtube ? R.string.favorite_songs : R.string.recently_played);
        PlaylistObject playlist = new PlaylistObject(name, id, youtube, true, false, null, "");
        playlists.getPlaylistObjects().add(playlist);
        return playlist;
    }

    /**
     * Puts the song first in the playlist, once, keeping at most max songs.
     */
    public static void addToPlaylistOnline(int playlistId, SongOnline song, int max) {
        if (song == null) return;
        Playlists playlists = getPlaylistsOnline();
        List<SongOnline> songs = playlistOnline(playlists, playlistId).getSongOnlines();
        // Removing an equal song first keeps it once, then it goes to the front and the tail past
        // max is cut. With [A, B, C] and max 3, adding B gives [B, A, C] and adding D gives [D, B,
        // A]; max 0 empties the list.
        songs.remove(song);
        songs.add(0, song);
        if (songs.size() > max) songs.subList(max, songs.size()).clear();
        save(playlists);
    }

    public static void deletePlaylistOnline(int id) {
        Playlists playlists = getPlaylistsOnline();
        PlaylistObject playlist = find(playlists, id);
        // An unknown id changes nothing and sends no broadcast.
        if (playlist == null) return;
        playlists.getPlaylistObjects().remove(playlist);
        save(playlists);
    }

    private static int indexOfVideo(List<YoutubeSongStatsItem> videos, YoutubeSongStatsItem video) {
        for (int i = 0; i < videos.size(); i++) {
            // Videos match by id, not by object, and TextUtils.equals counts two null ids as
            // equal.
            if (TextUtils.equals(videos.get(i).getId(), video.getId())) return i;
        }
        return -1;
    }

    public static boolean isFavoriteSongYoutube(YoutubeSongStatsItem video) {
        // The favourites may be created in memory for the check, but they are not saved.
        return indexOfVideo(playlistOnline(getPlaylistsOnline(), FAVORITES_YOUTUBE).getYoutubeSongs(), video) >= 0;
    }

    /**
     * Adds the video to the favourites or takes it out, and returns whether it is a favourite now.
     */
    public static boolean toggleFavoriteYoutube(YoutubeSongStatsItem video) {
        Playlists playlists = getPlaylistsOnline();
        List<YoutubeSongStatsItem> videos = playlistOnline(playlists, FAVORITES_YOUTUBE).getYoutubeSongs();
        int index = indexOfVideo(videos, video);
        if (index >= 0) videos.remove(index);
        else videos.add(0, video);
        save(playlists);
        // An index below 0 means the video was absent and has just been put first, so true means
        // it is a favourite now. The save runs on both paths.
        return index < 0;
    }

    /**
     * The video playlists, the favourites among them even before the first favourite.
     */
    public static List<PlaylistObject> getPlaylistsYoutube() {
        Playlists playlists = getPlaylistsOnline();
        // Makes the favourites if they are missing so they appear in the result; this is not
        // saved, and a newly made one comes last.
        playlistOnline(playlists, FAVORITES_YOUTUBE);
        List<PlaylistObject> videoPlaylists = new ArrayList<>();
        for (PlaylistObject playlist : playlists.getPlaylistObjects()) {
            if (playlist.isYoutube()) videoPlaylists.add(playlist);
        }
        return videoPlaylists;
    }

    /**
     * Puts the video last in the playlist of that id, once, or takes it out.
     */
    public static void setInPlaylistYoutube(int playlistId, YoutubeSongStatsItem video, boolean in) {
        Playlists playlists = getPlaylistsOnline();
        // Only the favourites are created when missing; any other unknown id leaves everything
        // unchanged.
        PlaylistObject playlist = playlistId == FAVORITES_YOUTUBE ? playlistOnline(playlists, playlistId) : find(playlists, playlistId);
        if (playlist == null) return;
        List<YoutubeSongStatsItem> videos = playlist.getYoutubeSongs();
        int index = indexOfVideo(videos, video);
        // Removing before re-adding keeps the video once and moves it to the end; with in false
        // the video is only removed. The save runs even when the video was absent.
        if (index >= 0) videos.remove(index);
        if (in) videos.add(video);
        save(playlists);
    }

    /**
     * Offers to keep a shared playlist (its name and comma-joined video ids) as an online playlist.
     */
    public static void createPlaylistDialogOnline(Activity activity, String name, String id) {
        EditText input = new EditText(activity);
        input.setText(name);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.new_playlist)
                .setView(input)
                .setPositiveButton(R.string.create, (dialog, which) -> HttpClient.getInstance()
                        .getYoutubeTracksStatisticsFullByQuery(id).enqueue(new Callback<GetYoutubeTracksStatsResponse>() {
                            @Override
                            public void onResponse(Call<GetYoutubeTracksStatsResponse> call, Response<GetYoutubeTracksStatsResponse> response) {
                                // A response without a body keeps nothing.
                                if (response.body() == null) return;
                                // The name is read from the field when the response arrives, and
                                // the id is the current Unix time in seconds, cast to int.
                                PlaylistObject playlist = new PlaylistObject(input.getText().toString(),
                                        (int) (System.currentTimeMillis() / 1000), true, false, true, null, "");
                                playlist.getYoutubeSongs().addAll(response.body().getItems());
                                // The playlists are read again here, so changes made while the
                                // request ran are kept.
                                Playlists playlists = getPlaylistsOnline();
                                playlists.getPlaylistObjects().add(playlist);
                                save(playlists);
                            }

                            @Override
                            public void onFailure(Call<GetYoutubeTracksStatsResponse> call, Throwable t) {
                            }
                        }))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Makes a device playlist.
     */
    public static Playlist createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        return new Playlist(ContentUris.parseId(uri), name);
    }

    /**
     * Appends the songs to a device playlist.
     */
    public static void addToPlaylist(Context context, Playlist playlist, List<Song> songs) {
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
        int order;
        // The current member count becomes the first new play order: with 3 members, two songs get
        // orders 3 and 4. A null cursor counts as no members, and try-with-resources closes the
        // cursor.
        try (Cursor cursor = context.getContentResolver().query(members, null, null, null, null)) {
            order = cursor == null ? 0 : cursor.getCount();
        }
        ContentValues[] rows = new ContentValues[songs.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.get(i).id);
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order + i);
        }
        // An empty song list inserts no rows.
        context.getContentResolver().bulkInsert(members, rows);
    }

    public static void createPlaylistDialog(Context context, List<Song> songs) {
        EditText input = new EditText(context);
        // On create, makes a device playlist from the typed name and appends the songs to it.
        new AlertDialog.Builder(context)
                .setTitle(R.string.new_playlist)
                .setView(input)
                .setPositiveButton(R.string.create, (dialog, which) ->
                        addToPlaylist(context, createPlaylist(context, input.getText().toString()), songs))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Item 5 makes a new playlist; each item 4 carries its device playlist as the extra "playlist".
     */
    public static void makePlaylistMenu(Context context, SubMenu subMenu, int groupId) {
        subMenu.add(groupId, 5, 0, R.string.new_playlist);
        // Blocks the calling thread until the relay gives its first list of device playlists.
        for (Playlist playlist : DataManagerInst.getInstance().getPlaylistsRelay().toBlocking().first()) {
            subMenu.add(groupId, 4, 0, playlist.name).setIntent(new Intent().putExtra("playlist", playlist));
        }
    }
}

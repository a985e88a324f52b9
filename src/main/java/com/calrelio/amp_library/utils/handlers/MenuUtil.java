package com.calrelio.amp_library.utils.handlers;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelio.amp_library.R;
import com.calrelio.amp_library.constants.CONSTANTS;
import com.calrelio.amp_library.firebase.FirebaseServices;
import com.calrelio.amp_library.model.Playlist;
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline;
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem;
import com.calrelio.amp_library.paper.models.playlists.PlaylistObject;
import com.calrelio.amp_library.ui.adapters.youtube.PlaylistYTDialogAdapter;
import com.calrelio.amp_library.ui.fragments.app.PlaylistsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The items of the songs' and playlists' popup menus, and what they do.
 */
public class MenuUtil {

    // Video menu items. The listener of addClickHandlerYouTube gets every item after MenuUtil's own
    // work; the video player's handles share and open.
    private static final int ADD_TO_PLAYLIST_YOUTUBE = 1;
    public static final int REMOVE_FROM_PLAYLIST_YOUTUBE = 16;
    public static final int SHARE = 29;
    public static final int OPEN_YOUTUBE = 32;

    // Track and playlist menu items; the listener of the tracks' addClickHandlerOnline gets the ones
    // MenuUtil does not handle (go to the artist).
    private static final int PLAY = 6;
    private static final int ADD_TO_QUEUE = 13;
    private static final int DELETE = 18;
    public static final int GO_TO_ARTIST = 44;

    /**
     * A video's menu: add it to a playlist or, shown in a playlist, take it out.
     */
    public static void addSongMenuOptionsYouTube(Context context, PopupMenu menu, boolean addToPlaylist) {
        if (addToPlaylist)
            menu.getMenu().add(0, ADD_TO_PLAYLIST_YOUTUBE, 0, R.string.add_to_playlist_video);
        else
            menu.getMenu().add(0, REMOVE_FROM_PLAYLIST_YOUTUBE, 0, R.string.remove_from_playlist_video);
    }

    /**
     * The video player's menu: share the video, open it in YouTube.
     */
    public static void addSongPlayerOptionsYouTube(Context context, PopupMenu menu) {
        menu.getMenu().add(0, SHARE, 0, R.string.share_video);
        menu.getMenu().add(0, OPEN_YOUTUBE, 1, R.string.open_in_youtube);
    }

    /**
     * Adds the video to a playlist the user picks, or takes it out of the playlist of playlistId,
     * then hands the item to the listener.
     */
    public static void addClickHandlerYouTube(Context context, YoutubeSongStatsItem video, int playlistId, PopupMenu menu,
                                              PopupMenu.OnMenuItemClickListener listener) {
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == ADD_TO_PLAYLIST_YOUTUBE)
                addToPlaylistDialog(context, video);
            else if (item.getItemId() == REMOVE_FROM_PLAYLIST_YOUTUBE)
                PlaylistUtil.setInPlaylistYoutube(playlistId, video, false);
            return listener.onMenuItemClick(item);
        });
    }

    /**
     * Lists the video playlists; the one tapped gets the video.
     */
    public static void addToPlaylistDialog(Context context, YoutubeSongStatsItem video) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.add_to_playlist_video).setView(list).create();
        list.setAdapter(new PlaylistYTDialogAdapter(context, PlaylistUtil.getPlaylistsYoutube(), playlist -> {
            PlaylistUtil.setInPlaylistYoutube(playlist.getId(), video, true);
            dialog.dismiss();
        }));
        dialog.show();
    }

    private static void run(@Nullable Action0 action) {
        if (action != null) action.call();
    }

    public static void addSongMenuOptionsOnline(Context context, PopupMenu menu, boolean queue, boolean artist) {
        if (queue) menu.getMenu().add(0, ADD_TO_QUEUE, 0, R.string.add_to_queue);
        menu.getMenu().add(0, SHARE, 1, R.string.share);
        if (artist) menu.getMenu().add(0, GO_TO_ARTIST, 2, R.string.go_to_artist);
    }

    /**
     * Queues or shares the track; any other item goes to the listener.
     */
    public static void addClickHandlerOnline(AppCompatActivity activity, PopupMenu menu, SongOnline song, PopupMenu.OnMenuItemClickListener listener) {
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == ADD_TO_QUEUE) {
                MusicUtil.addToQueueOnline(activity, Collections.singletonList(song), true);
            } else if (item.getItemId() == SHARE) {
                FirebaseServices.INSTANCE.shareDeepLink(CONSTANTS.SHARE_TYPE.Companion.getSONG(), song, activity);
            } else {
                return listener.onMenuItemClick(item);
            }
            return true;
        });
    }

    public static void addPlaylistMenuOptions(PopupMenu menu, Playlist playlist) {
        menu.getMenu().add(0, PLAY, 0, R.string.play_selection);
        menu.getMenu().add(0, DELETE, 1, R.string.delete_item);
    }

    /**
     * Plays or deletes a device playlist, then runs the matching action when one is given.
     */
    public static void addClickHandler(Context context, PopupMenu menu, Playlist playlist, @Nullable Action0 onPlayed, @Nullable Action0 onDeleted) {
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == PLAY) {
                playlist.getSongsObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(songs -> {
                    MusicUtil.playAll(context, songs, () -> Toast.makeText(context, R.string.emptyplaylist, Toast.LENGTH_SHORT).show());
                    run(onPlayed);
                }, e -> LogUtil.logException("MenuUtil", "Failed to play the playlist", e));
            } else {
                context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist.id), null, null);
                run(onDeleted);
            }
            return true;
        });
    }

    /**
     * Play; share, for a playlist of videos; delete, for one the user made.
     */
    public static void addPlaylistMenuOptionsOnline(PopupMenu menu, PlaylistObject playlist) {
        menu.getMenu().add(0, PLAY, 0, R.string.play_selection);
        if (!playlist.getYoutubeSongs().isEmpty()) menu.getMenu().add(0, SHARE, 1, R.string.share);
        if (playlist.getId() != PlaylistUtil.RECENTLY_PLAYED && playlist.getId() != PlaylistUtil.FAVORITES_YOUTUBE) {
            menu.getMenu().add(0, DELETE, 2, R.string.delete_item);
        }
    }

    public static void addClickHandlerYoutube(Context context, PlaylistsFragment fragment, PopupMenu menu, PlaylistObject playlist,
                                              @Nullable Action0 onPlayed, @Nullable Action0 onDeleted, Action1<PlaylistObject> play) {
        addClickHandlerOnline(context, fragment, menu, playlist, onPlayed, onDeleted, play);
    }

    /**
     * Plays the playlist through play; shares its videos as a link that makes the same playlist;
     * deletes it and tells the fragment.
     */
    public static void addClickHandlerOnline(Context context, PlaylistsFragment fragment, PopupMenu menu, PlaylistObject playlist,
                                             @Nullable Action0 onPlayed, @Nullable Action0 onDeleted, Action1<PlaylistObject> play) {
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == PLAY) {
                play.call(playlist);
                run(onPlayed);
            } else if (item.getItemId() == SHARE) {
                List<String> ids = new ArrayList<>();
                for (YoutubeSongStatsItem video : playlist.getYoutubeSongs()) ids.add(video.getId());
                FirebaseServices.INSTANCE.shareDeepLink(CONSTANTS.SHARE_TYPE.Companion.getLOCAL_PLAYLIST(),
                        TextUtils.join(",", ids), playlist.getName(), "", context);
            } else {
                PlaylistUtil.deletePlaylistOnline(playlist.getId());
                run(onDeleted);
                fragment.onMenuItemClicked();
            }
            return true;
        });
    }
}

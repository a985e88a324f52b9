package com.calrelio.amp_library.utils.handlers;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrelio.amp_library.R;
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem;
import com.calrelio.amp_library.ui.adapters.youtube.PlaylistYTDialogAdapter;

/**
 * The items of the songs' and playlists' popup menus, and what they do.
 */
public class MenuUtil {

    // Video menu items. The listener of addClickHandlerYouTube gets every item after MenuUtil's own
    // work; the video player's handles share and open.
    private static final int ADD_TO_PLAYLIST_YOUTUBE = 1;
    private static final int REMOVE_FROM_PLAYLIST_YOUTUBE = 16;
    private static final int SHARE_YOUTUBE = 29;
    private static final int OPEN_YOUTUBE = 32;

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
        menu.getMenu().add(0, SHARE_YOUTUBE, 0, R.string.share_video);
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
}

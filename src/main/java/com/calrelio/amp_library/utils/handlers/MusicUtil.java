package com.calrelio.amp_library.utils.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;

import com.calrelio.amp_library.model.Song;
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline;
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem;
import com.calrelio.amp_library.paper.models.YTTopCountryData;
import com.calrelio.amp_library.playback.MusicService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.paperdb.Paper;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * The app-wide facade over MusicService: play commands, queues, shuffle and repeat modes, the
 * current track, and the per-country chart cache.
 */
public class MusicUtil {

    /**
     * Menu item ids of the local library's overflow menus.
     */
    public interface Defs {
    }

    /**
     * The running service, set by the service itself while it exists.
     */
    public static MusicService musicService;

    /**
     * True while the queue being played is the online one.
     */
    public static boolean isPlayingOnline;

    private static int shuffleMode;

    private static int repeatMode;

    private static String onlineSearchedText = "";

    /**
     * A command that waits for the service, which runs it once created.
     */
    private static Action1<MusicService> pending;

    /**
     * Starts the service and binds the connection to it; the service keeps running after unbinding.
     */
    public static boolean bindToService(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, MusicService.class);
        context.startService(intent);
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindFromService(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    /**
     * Runs the command on the service, or starts the service to run it and calls whenStarted, so the
     * caller can bind.
     */
    private static void run(Context context, Action1<MusicService> command, Action0 whenStarted) {
        if (musicService != null) {
            command.call(musicService);
        } else {
            pending = command;
            context.startService(new Intent(context, MusicService.class));
            if (whenStarted != null) whenStarted.call();
        }
    }

    public static void runPending(MusicService service) {
        if (pending != null) pending.call(service);
        pending = null;
    }

    /**
     * Plays the online songs from position; an empty list plays nothing. customSearch is accepted
     * as the callers pass it.
     */
    public static void playAllOnline(Context context, List<SongOnline> songs, int position, Action0 whenStarted, boolean customSearch) {
        if (context == null || songs.isEmpty()) return;
        List<SongOnline> queue = new ArrayList<>(songs);
        run(context, service -> service.openOnline(queue, position), whenStarted);
    }

    /**
     * With append the songs go to the end of the online queue; otherwise they become the queue and
     * the current track plays on.
     */
    public static void addToQueueOnline(Context context, List<SongOnline> songs, boolean append) {
        if (context == null) return;
        List<SongOnline> added = new ArrayList<>(songs);
        run(context, service -> service.enqueueOnline(added, append), null);
    }

    public static void playAll(Context context, List<Song> songs, Action0 onEmpty) {
        playAll(context, songs, 0, false, onEmpty);
    }

    /**
     * Plays the device's songs from position, turning shuffle on first when asked; an empty list
     * calls onEmpty instead.
     */
    public static void playAll(Context context, List<Song> songs, int position, boolean shuffle, Action0 onEmpty) {
        if (songs.isEmpty()) {
            onEmpty.call();
            return;
        }
        if (shuffle) shuffleMode = 1;
        List<Song> queue = new ArrayList<>(songs);
        run(context, service -> service.openLocal(queue, position), null);
    }

    public static void addToQueue(Context context, List<Song> songs) {
        List<Song> added = new ArrayList<>(songs);
        run(context, service -> service.enqueue(added, false), null);
    }

    public static void playNext(Context context, List<Song> songs) {
        List<Song> added = new ArrayList<>(songs);
        run(context, service -> service.enqueue(added, true), null);
    }

    public static List<SongOnline> getQueueOnline() {
        return musicService == null ? Collections.emptyList() : new ArrayList<>(musicService.getQueueOnline());
    }

    public static int getQueuePosition() {
        return musicService == null ? 0 : musicService.getPosition();
    }

    public static SongOnline getSongOnline() {
        return musicService == null ? null : musicService.currentSongOnline();
    }

    public static String getSongName() {
        if (musicService == null) return null;
        if (isPlayingOnline) return getSongOnline() == null ? null : getSongOnline().getTitle();
        Song song = musicService.currentSong();
        return song == null ? null : song.name;
    }

    public static String getAlbumArtistName() {
        if (musicService == null) return null;
        if (isPlayingOnline) return getSongOnline() == null ? null : getSongOnline().getUser().getUsername();
        Song song = musicService.currentSong();
        return song == null ? null : song.albumArtistName;
    }

    public static boolean isPlaying() {
        return musicService != null && musicService.isPlaying();
    }

    public static String getFilterStringOnline() {
        return onlineSearchedText;
    }

    public static void setOnlineSearchedText(String text) {
        onlineSearchedText = text;
    }

    /**
     * 0 off, 1 on: with shuffle on, the next track is another one of the queue at random.
     */
    public static int getShuffleMode() {
        return shuffleMode;
    }

    public static void toggleShuffleMode() {
        shuffleMode = shuffleMode == 0 ? 1 : 0;
    }

    /**
     * 0 off, 1 the current track again, 2 the whole queue again.
     */
    public static int getRepeatMode() {
        return repeatMode;
    }

    public static void cycleRepeat() {
        repeatMode = (repeatMode + 1) % 3;
    }

    /**
     * Paper key prefix of a country's chart: the video ids, and the videos once fetched.
     */
    public static final String YT_TOP_SONGS = "yt_top_songs_";

    public static YTTopCountryData getYtSongsByCountry(String key) {
        return Paper.book().read(YT_TOP_SONGS + key, null);
    }

    public static boolean isYtTopSongsDataExist(String key) {
        return Paper.book().contains(YT_TOP_SONGS + key);
    }

    /**
     * The ids of the chart's entries from "from" up to, not including, "to", comma-joined.
     */
    public static String getVideosDataById(YTTopCountryData data, int from, int to) {
        List<String> ids = data.getYtTopSongs();
        return TextUtils.join(",", ids.subList(from, Math.min(to, ids.size())));
    }

    public static void saveYtTopSongs(List<YoutubeSongStatsItem> items, String key) {
        YTTopCountryData data = getYtSongsByCountry(key);
        data.setYoutubeSongStatsItems(new ArrayList<>(items));
        Paper.book().write(YT_TOP_SONGS + key, data);
    }
}

/*
 * Holds an online playlist: its name, id, three flags, artwork and colour, plus two track lists,
 * one of SongOnline and one of YoutubeSongStatsItem. The full constructor fills everything but the
 * video list and the colour, and setColor is the only setter.
 */
package com.calrelio.amp_library.paper.models.playlists;

import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline;
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An online playlist: YouTube videos or SoundCloud-style tracks, with a name, id and colour.
 */
public class PlaylistObject {

    private String name;
    private int id;
    private boolean youtube;
    private boolean builtIn;
    private boolean editable;
    private List<SongOnline> songOnlines = new ArrayList<>();
    private List<YoutubeSongStatsItem> youtubeSongs = new ArrayList<>();
    private String artwork;
    private int color;

    public PlaylistObject() {
    }

    public PlaylistObject(String name, int id, boolean youtube, boolean builtIn, boolean editable, List<SongOnline> songOnlines, String artwork) {
        this.name = name;
        this.id = id;
        this.youtube = youtube;
        this.builtIn = builtIn;
        this.editable = editable;
        // The tracks are copied, so later changes to the caller's list leave the playlist alone; a
        // null argument keeps the empty list.
        if (songOnlines != null) this.songOnlines = new ArrayList<>(songOnlines);
        this.artwork = artwork;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isYoutube() {
        return youtube;
    }

    /**
     * This is the stored list itself, so adding to it changes the playlist.
     */
    public List<SongOnline> getSongOnlines() {
        return songOnlines;
    }

    public List<YoutubeSongStatsItem> getYoutubeSongs() {
        return youtubeSongs;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

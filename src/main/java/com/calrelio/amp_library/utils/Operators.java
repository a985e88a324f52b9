/*
 * Keys each grouping on a LinkedHashMap: songs by album id, then albums by album artist name. Each
 * group is kept as its first member made it. These run as the map steps of DataManagerInst's album
 * and album-artist relays.
 */
package com.calrelio.amp_library.utils;

import com.calrelio.amp_library.model.Album;
import com.calrelio.amp_library.model.AlbumArtist;
import com.calrelio.amp_library.model.Song;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the albums from the songs and the album artists from the albums, in the order first met.
 */
public class Operators {

    public static List<Album> songsToAlbums(List<Song> songs) {
        Map<Long, Album> albums = new LinkedHashMap<>();
        for (Song song : songs) {
            if (!albums.containsKey(song.albumId)) {
                // The first song met for an album id fixes that album's name and artist; later
                // songs with the same id never change them.
                albums.put(song.albumId, new Album(song.albumId, song.albumName, song.albumArtistName));
            }
        }
        return new ArrayList<>(albums.values());
    }

    public static List<AlbumArtist> albumsToAlbumArtists(List<Album> albums) {
        Map<String, AlbumArtist> artists = new LinkedHashMap<>();
        for (Album album : albums) {
            if (!artists.containsKey(album.albumArtistName)) {
                // Names match as exact strings, so differing case or spacing gives separate
                // artists. A null name is a valid key here and forms one artist.
                artists.put(album.albumArtistName, new AlbumArtist(album.albumArtistName));
            }
        }
        return new ArrayList<>(artists.values());
    }
}

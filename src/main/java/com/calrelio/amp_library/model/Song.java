package com.calrelio.amp_library.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

/**
 * A track of the device's music library.
 */
public class Song implements Comparable<Song>, Serializable {

    public String name;
    public String albumName;
    public String artistName;
    public String albumArtistName;

    public Song(String name, String albumName, String artistName, String albumArtistName) {
        this.name = name;
        this.albumName = albumName;
        this.artistName = artistName;
        this.albumArtistName = albumArtistName;
    }

    @Override
    public int compareTo(Song other) {
        return Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER).compare(name, other.name);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Song)) return false;
        Song song = (Song) o;
        return Objects.equals(name, song.name) && Objects.equals(albumName, song.albumName)
                && Objects.equals(artistName, song.artistName) && Objects.equals(albumArtistName, song.albumArtistName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, albumName, artistName, albumArtistName);
    }
}

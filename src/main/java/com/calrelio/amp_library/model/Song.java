/*
 * Holds one track of the device library. Sorting uses only the name, case-insensitively with nulls
 * last. Equality and hashing use the id and the names of the track, album, artist and album
 * artist. Path and albumId are left out of both, so two songs that differ only there are equal.
 */
package com.calrelio.amp_library.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

/**
 * A track of the device's music library.
 */
public class Song implements Comparable<Song>, Serializable {

    public long id;
    public String name;
    public String albumName;
    public String artistName;
    public String albumArtistName;
    public long albumId;
    /**
     * The audio file.
     */
    public String path;

    public Song(long id, String name, String albumName, String artistName, String albumArtistName, long albumId, String path) {
        this.id = id;
        this.name = name;
        this.albumName = albumName;
        this.artistName = artistName;
        this.albumArtistName = albumArtistName;
        this.albumId = albumId;
        this.path = path;
    }

    @Override
    public int compareTo(Song other) {
        return Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER).compare(name, other.name);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null.
        if (!(o instanceof Song)) return false;
        Song song = (Song) o;
        return id == song.id && Objects.equals(name, song.name) && Objects.equals(albumName, song.albumName)
                && Objects.equals(artistName, song.artistName) && Objects.equals(albumArtistName, song.albumArtistName);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal songs hash alike.
        return Objects.hash(id, name, albumName, artistName, albumArtistName);
    }
}

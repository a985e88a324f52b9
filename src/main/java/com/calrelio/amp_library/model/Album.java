package com.calrelio.amp_library.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * An album of the device's music library, built from its songs.
 */
public class Album implements Comparable<Album>, Serializable {

    public String name;
    public String albumArtistName;

    public Album(String name, String albumArtistName) {
        this.name = name;
        this.albumArtistName = albumArtistName;
    }

    @Override
    public int compareTo(Album other) {
        return Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER).compare(name, other.name);
    }
}

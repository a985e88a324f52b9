/*
 * Holds one album artist, known only by name, and finds its songs by comparing each song's
 * albumArtistName.
 */
package com.calrelio.amp_library.model;

import com.calrelio.amp_library.utils.DataManagerInst;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import rx.Observable;

/**
 * An album artist of the device's music library, built from its albums.
 */
public class AlbumArtist implements Comparable<AlbumArtist>, Serializable {

    public String name;

    public AlbumArtist(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(AlbumArtist other) {
        // Compares names case-insensitively and puts a null name last.
        return Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER).compare(name, other.name);
    }

    public Observable<List<Song>> getSongsObservable() {
        // Objects.equals lets a null name match songs whose albumArtistName is null; the match is
        // case-sensitive, unlike compareTo.
        return DataManagerInst.getInstance().songsWhere(song -> Objects.equals(song.albumArtistName, name));
    }
}

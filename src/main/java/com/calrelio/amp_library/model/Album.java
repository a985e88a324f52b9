/*
 * Holds one album of the device library and finds its songs by filtering the library's songs on
 * albumId. Albums sort by name.
 */
package com.calrelio.amp_library.model;

import com.calrelio.amp_library.utils.DataManagerInst;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import rx.Observable;

/**
 * An album of the device's music library, built from its songs.
 */
public class Album implements Comparable<Album>, Serializable {

    public long id;
    public String name;
    public String albumArtistName;

    public Album(long id, String name, String albumArtistName) {
        this.id = id;
        this.name = name;
        this.albumArtistName = albumArtistName;
    }

    @Override
    public int compareTo(Album other) {
        // Compares names case-insensitively and puts a null name after every non-null one; two
        // albums with the same name compare as 0, whatever their ids.
        return Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER).compare(name, other.name);
    }

    public Observable<List<Song>> getSongsObservable() {
        // Songs match on albumId, not on album name.
        return DataManagerInst.getInstance().songsWhere(song -> song.albumId == id);
    }
}

/*
 * Holds one genre of the device library and loads its songs from the MediaStore members table of
 * that genre's id.
 */
package com.calrelio.amp_library.model;

import android.provider.MediaStore;

import com.calrelio.amp_library.utils.DataManagerInst;

import java.io.Serializable;
import java.util.List;

import rx.Observable;

/**
 * A genre of the device's music library.
 */
public class Genre implements Serializable {

    public long id;
    public String name;

    public Genre(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Observable<List<Song>> getSongsObservable() {
        // The members URI is built for the external volume and this id.
        return DataManagerInst.getInstance().membersOf(MediaStore.Audio.Genres.Members.getContentUri("external", id));
    }
}

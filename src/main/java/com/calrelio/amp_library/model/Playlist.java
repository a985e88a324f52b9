package com.calrelio.amp_library.model;

import java.io.Serializable;

/**
 * A playlist of the device's music library.
 */
public class Playlist implements Serializable {

    public long id;
    public String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }
}

package com.calrelio.amp_library.model;

import java.io.Serializable;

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
}

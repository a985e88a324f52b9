package com.calrelio.amp_library.ui.fragments.local;

import com.calrelio.amp_library.model.Genre;

/**
 * The device's genres: what a screen listing them tells its host when one is chosen.
 */
public class GenresFragment {

    public interface GenreClickListener {
        void onItemClicked(Genre genre);
    }
}

package com.calrelio.amp_library.constants

class SCConstants {
    companion object {

        /**
         * Above this many favourite songs, the spotlight shows a "more" button.
         */
        var SUGGESTED_MAX_SONGS = 10

        // Analytics categories
        var EVENT_SOUNDCLOUD_SONG = "SoundCloud Song"
        var EVENT_SOUNDCLOUD = "SoundCloud"
        var EVENT_DYNAMIC_LINK_CLICKED = "Dynamic Link Clicked"
    }
}

package com.calrelio.amp_library.paper

import io.paperdb.Paper

/**
 * Drops the cached remote data that the matching MusicApplication.fetch* call fills again.
 */
object PaperBookUtils {

    fun clearYouTubeData() {
        Paper.book().delete("yt_top_countries")
        Paper.book().delete("youtube_artists")
    }

    fun clearSoundCloudArtists() {
        Paper.book().delete("artists")
    }

    fun clearSoundCloudMoods() {
        Paper.book().delete("moods")
    }

    fun clearSoundCloudData() {
        clearSoundCloudArtists()
        clearSoundCloudMoods()
    }
}

package com.calrelio.amp_library.model.Moods

/**
 * A mood playlist of the SoundCloud-style API.
 */
class MoodsData(
        var playlistId: String? = null,
        var playlistName: String? = null,
        var permalink_url: String? = null,
        var playlistArtwork: String? = null
)

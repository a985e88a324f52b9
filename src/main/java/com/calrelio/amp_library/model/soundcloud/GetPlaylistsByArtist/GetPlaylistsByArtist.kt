package com.calrelio.amp_library.model.soundcloud.GetPlaylistsByArtist

import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline

/**
 * An album or playlist of a user, with its tracks.
 */
class GetPlaylistsByArtist(
        var id: Int? = null,
        var title: String? = null,
        var artwork_url: String? = null,
        var tracks: List<SongOnline> = ArrayList()
)

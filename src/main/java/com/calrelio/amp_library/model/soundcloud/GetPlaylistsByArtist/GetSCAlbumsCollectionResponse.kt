package com.calrelio.amp_library.model.soundcloud.GetPlaylistsByArtist

/**
 * The page of albums or playlists of a user.
 */
class GetSCAlbumsCollectionResponse(var collection: List<GetPlaylistsByArtist> = ArrayList())

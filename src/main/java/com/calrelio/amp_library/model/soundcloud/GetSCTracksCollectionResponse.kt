package com.calrelio.amp_library.model.soundcloud

import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline

/**
 * The page of tracks a track search returns.
 */
class GetSCTracksCollectionResponse(var collection: List<SongOnline> = ArrayList())

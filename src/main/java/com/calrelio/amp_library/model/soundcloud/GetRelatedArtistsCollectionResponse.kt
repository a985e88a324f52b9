package com.calrelio.amp_library.model.soundcloud

import com.calrelio.amp_library.model.soundcloud.GetUserByID.GetUserByIDResponse

/**
 * The users related to a user.
 */
class GetRelatedArtistsCollectionResponse(var collection: List<GetUserByIDResponse>? = null)

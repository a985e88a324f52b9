package com.calrelio.amp_library.model.soundcloud

import com.calrelio.amp_library.model.soundcloud.GetUserByID.GetUserByIDResponse

/**
 * The page of users a user search returns.
 */
class GetSCArtistsCollectionResponse(var collection: List<GetUserByIDResponse>? = null)

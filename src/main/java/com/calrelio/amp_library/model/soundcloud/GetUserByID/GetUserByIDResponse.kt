package com.calrelio.amp_library.model.soundcloud.GetUserByID

/**
 * A user of the SoundCloud-style API (v2 JSON field names).
 */
class GetUserByIDResponse(
        var id: Int = 0,
        var username: String? = null,
        var full_name: String? = null,
        var avatar_url: String? = null,
        var permalink_url: String? = null,
        var followers_count: Int? = null
)

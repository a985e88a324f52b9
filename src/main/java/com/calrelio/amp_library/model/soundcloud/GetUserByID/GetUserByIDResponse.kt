package com.calrelio.amp_library.model.soundcloud.GetUserByID

/**
 * A user of the SoundCloud-style API (v2 JSON field names). Equal when every field is equal, so the
 * tracks that hold it are too.
 */
data class GetUserByIDResponse(
        var id: Int = 0,
        var username: String? = null,
        var full_name: String? = null,
        var avatar_url: String? = null,
        var permalink_url: String? = null,
        var followers_count: Int? = null
)

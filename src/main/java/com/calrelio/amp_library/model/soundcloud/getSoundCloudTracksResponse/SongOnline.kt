package com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse

import com.calrelio.amp_library.model.soundcloud.GetUserByID.GetUserByIDResponse

/**
 * A track of the SoundCloud-style API (v2 JSON field names). Equal when every field is equal.
 * artwork_urlSmall is the smaller artwork shown on share cards. duration is in milliseconds;
 * created_at is an ISO-8601 time, so its text sorts by date.
 */
data class SongOnline(
        var id: Int = 0,
        var title: String? = null,
        var username: String? = null,
        var user: GetUserByIDResponse = GetUserByIDResponse(),
        var playback_count: Long? = null,
        var likes_count: Long? = null,
        var duration: Long? = null,
        var artwork_url: String? = null,
        var artwork_urlSmall: String? = null,
        var permalink_url: String? = null,
        var monetization_model: String? = null,
        var created_at: String? = null
)

package com.calrelio.amp_library.ui.screens.queue

import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline

class QueueItemOnline(
        var song: SongOnline,
        var occurrence: Int) {

    /**
     * Equal only when song and occurrence both match, so a repeated song at another occurrence is
     * a different item.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as QueueItemOnline
        if (song != other.song) return false
        if (occurrence != other.occurrence) return false

        return true
    }

    override fun hashCode(): Int {
        return song.hashCode() * 31 + occurrence
    }
}

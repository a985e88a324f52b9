/*
 * Reacts to an arriving push whose type names a cached data set by clearing that set from local
 * storage and starting a fresh fetch. Nothing happens when the payload, or its type key, is
 * absent.
 */
package com.calrelio.amp_library.notifications.onesignal

import com.onesignal.OSNotification
import com.onesignal.OneSignal
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.constants.CONSTANTS.NOTIFICATION_TYPES.Companion.UPDATE_SOUNDCLOUD_ARTISTS
import com.calrelio.amp_library.constants.CONSTANTS.NOTIFICATION_TYPES.Companion.UPDATE_SOUNDCLOUD_DATA
import com.calrelio.amp_library.constants.CONSTANTS.NOTIFICATION_TYPES.Companion.UPDATE_SOUNDCLOUD_MOODS
import com.calrelio.amp_library.constants.CONSTANTS.NOTIFICATION_TYPES.Companion.UPDATE_YOUTUBE_DATA
import com.calrelio.amp_library.constants.CONSTANTS.PUSH_TYPE_KEY
import com.calrelio.amp_library.paper.PaperBookUtils

class NotificationReceiverHandler : OneSignal.NotificationReceivedHandler {
    override fun notificationReceived(notification: OSNotification) {
        val data = notification.payload.additionalData
        data?.let {
            // optString with a null fallback yields null for a missing key, so the let below is
            // skipped.
            val type: String? = data.optString(PUSH_TYPE_KEY, null)
            type?.let {
                // Comparison ignores case and checks the four types in turn; a type matching none
                // of them does nothing. In every branch the local copy is cleared before its fetch
                // is started.
                if (type.equals(UPDATE_YOUTUBE_DATA, ignoreCase = true)) {
                    PaperBookUtils.clearYouTubeData()
                    MusicApplication.fetchYouTubeData(MusicApplication.instance)
                } else if (type.equals(UPDATE_SOUNDCLOUD_ARTISTS, ignoreCase = true)) {
                    PaperBookUtils.clearSoundCloudArtists()
                    // The artists and moods fetches receive false as a second argument; the other
                    // two take only the context.
                    MusicApplication.fetchSoundCloudDataArtists(MusicApplication.instance, false)
                } else if (type.equals(UPDATE_SOUNDCLOUD_MOODS, ignoreCase = true)) {
                    PaperBookUtils.clearSoundCloudMoods()
                    MusicApplication.fetchSoundCloudDataMoods(MusicApplication.instance, false)
                } else if (type.equals(UPDATE_SOUNDCLOUD_DATA, ignoreCase = true)) {
                    PaperBookUtils.clearSoundCloudData()
                    MusicApplication.fetchSoundCloudData(MusicApplication.instance)
                }
            }
        }
    }
}

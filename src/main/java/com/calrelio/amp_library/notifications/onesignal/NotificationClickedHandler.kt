/*
 * Handles a tap on a OneSignal push by reading the payload's type and either opening an external
 * URL or starting MainActivity with the push fields as intent extras. The type is read first
 * because it decides the path. The intent is built before the payload is inspected, so the URL
 * branch can return without starting the activity. When the URL is missing, control falls through
 * and MainActivity is still launched.
 */
package com.calrelio.amp_library.notifications.onesignal

import android.content.Intent
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.constants.CONSTANTS.PUSH_ARTIST_ID
import com.calrelio.amp_library.constants.CONSTANTS.PUSH_ARTIST_NAME
import com.calrelio.amp_library.constants.CONSTANTS.PUSH_EXTERNAL_URL
import com.calrelio.amp_library.constants.CONSTANTS.PUSH_PLAYLIST_ID
import com.calrelio.amp_library.constants.CONSTANTS.PUSH_PLAYLIST_NAME
import com.calrelio.amp_library.constants.CONSTANTS.PUSH_SONG_ID
import com.calrelio.amp_library.constants.CONSTANTS.PUSH_SONG_NAME
import com.calrelio.amp_library.constants.CONSTANTS.PUSH_TYPE_KEY
import com.calrelio.amp_library.constants.CONSTANTS.PUSH_URL
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.utils.handlers.AppUtils

class NotificationClickedHandler : OneSignal.NotificationOpenedHandler {
    override fun notificationOpened(result: OSNotificationOpenResult) {
        val notification = result.notification

        val data = notification.payload.additionalData

        // Without payload data the push type is empty; with data but no type, nothing is opened
        val type = if (data != null) data.optString(PUSH_TYPE_KEY, null) ?: return else ""

        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to
        // start one from it; REORDER_TO_FRONT brings an existing MainActivity forward instead of
        // stacking another.
        val intent = Intent(MusicApplication.instance, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            putExtra(PUSH_TYPE_KEY, type)
        }

        data?.let {
            if (type == PUSH_EXTERNAL_URL) {
                // Returns only when a URL is present; without one, MainActivity opens carrying the
                // external-URL type.
                data.optString(PUSH_URL, null)?.let { url ->
                    AppUtils.openURL(url)
                    return
                }
            } else {
                // All six fields are attached for every non-URL type, and any key missing from the
                // payload becomes a null extra.
                intent.putExtra(PUSH_ARTIST_ID, data.optString(PUSH_ARTIST_ID, null))
                intent.putExtra(PUSH_ARTIST_NAME, data.optString(PUSH_ARTIST_NAME, null))
                intent.putExtra(PUSH_PLAYLIST_ID, data.optString(PUSH_PLAYLIST_ID, null))
                intent.putExtra(PUSH_PLAYLIST_NAME, data.optString(PUSH_PLAYLIST_NAME, null))
                intent.putExtra(PUSH_SONG_NAME, data.optString(PUSH_SONG_NAME, null))
                intent.putExtra(PUSH_SONG_ID, data.optString(PUSH_SONG_ID, null))
            }
        }

        MusicApplication.instance.startActivity(intent)
    }
}

/*
 * Posts and cancels notifications through the system NotificationManager and sets up one
 * low-importance channel on API 26 and above. The constructor fetches the manager and creates the
 * channel only when none with the shared ID exists yet, so later notify calls have a channel to
 * post to. createNotificationChannel builds a separate configuration under that same ID and
 * registers it on its own. notify skips null notifications and swallows runtime exceptions raised
 * while posting.
 */
package com.calrelio.amp_library.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.calrelio.amp_library.R

open class NotificationHelper(context: Context) {

    private var notificationChannel: NotificationChannel? = null
    var notificationManager: NotificationManager

    init {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // If api level >= 26 create notification channel, otherwise do nothing
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Check whether notification channel already exists
            if (notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                // The channel name comes from the app_name string resource; low importance plus
                // disabled lights, vibration and sound keeps posts silent.
                notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
                // Configure notification channel
                notificationChannel!!.enableLights(false)
                notificationChannel!!.enableVibration(false)
                notificationChannel!!.setSound(null, null)
                notificationChannel!!.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                notificationManager.createNotificationChannel(notificationChannel!!)
            }
        }
    }

    @RequiresApi(android.os.Build.VERSION_CODES.O)
    fun createNotificationChannel(context: Context): String {
        val channelId = NOTIFICATION_CHANNEL_ID

        val channelName = context.getString(R.string.app_name)

        val importance = NotificationManager.IMPORTANCE_LOW

        val channel = NotificationChannel(channelId, channelName, importance)

        channel.lightColor = context.getColor(R.color.colorPrimary)

        channel.setShowBadge(false)

        channel.setSound(null, null)

        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

        val service = context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        service.createNotificationChannel(channel)

        return channelId
    }

    fun cancel(notificationId: Int) {
        notificationManager.cancel(notificationId)
    }

    /**
     * A null notification is ignored; a RuntimeException from the manager is caught and not
     * rethrown, so callers never see a posting failure.
     */
    fun notify(notificationId: Int, notification: Notification?) {
        if (notification != null) {
            try {
                notificationManager.notify(notificationId, notification)
            } catch (e: RuntimeException) {
                e.toString()
            }
        }
    }

    /**
     * Ignores the context and returns the shared channel ID.
     */
    fun getNotificationChannelId(context: Context): String = NOTIFICATION_CHANNEL_ID

    companion object {

        private const val TAG = "NotificationHelper"

        /**
         * The private setter lets outside code read this ID but not change it, keeping both
         * channel paths on one ID.
         */
        var NOTIFICATION_CHANNEL_ID = "musistream_notif_channel"
            private set
    }
}

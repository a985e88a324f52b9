/*
 * Wraps a single MediaSessionCompat that is built in the constructor, set to accept media buttons
 * and transport controls, and then driven by callers through activation, playback state and its
 * token.
 */
package com.calrelio.amp_library.playback

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.calrelio.amp_library.R
import com.calrelio.amp_library.utils.MediaButtonIntentReceiver

class MediaSessionManager(context: Context) {

    private val context: Context

    var mediaSession: MediaSessionCompat

    init {
        // Only the application context is stored, so the manager does not hold on to a
        // shorter-lived caller context.
        this.context = context.applicationContext

        // Media button events for the session are routed to MediaButtonIntentReceiver through this
        // component.
        val mediaButtonReceiverComponent = ComponentName(context.packageName, MediaButtonIntentReceiver::class.java.name)
        mediaSession = MediaSessionCompat(context, context.resources.getString(R.string.app_name), mediaButtonReceiverComponent, null)
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
    }

    fun destroy() {
        // Once released, the session should not be used again, so call this last.
        mediaSession.release()
    }

    fun getSessionToken(): MediaSessionCompat.Token {
        return mediaSession.sessionToken
    }

    fun setActive(active: Boolean) {
        mediaSession.isActive = active
    }

    fun setPlaybackState(state: PlaybackStateCompat) {
        mediaSession.setPlaybackState(state)
    }

    companion object {
        private const val TAG = "MediaSessionManager"
    }
}

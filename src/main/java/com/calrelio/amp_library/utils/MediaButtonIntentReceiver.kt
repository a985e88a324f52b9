/*
 * Takes the KeyEvent from a media-button broadcast and maps its key code to a MusicService action.
 * It then starts the service with that action through startForegroundService. Other broadcast
 * actions, key releases and unmapped keys start nothing.
 */
package com.calrelio.amp_library.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import com.calrelio.amp_library.playback.MusicService

/**
 * Turns the headset's and other media buttons into MusicService commands.
 */
class MediaButtonIntentReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
        // Only key-down events are acted on, so one press sends one command rather than one for
        // the press and one for the release.
        if (intent.action != Intent.ACTION_MEDIA_BUTTON || event == null || event.action != KeyEvent.ACTION_DOWN) return
        val command = when (event.keyCode) {
            KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> MusicService.ACTION_TOGGLE_PAUSE
            KeyEvent.KEYCODE_MEDIA_PLAY -> MusicService.ACTION_PLAY
            // Stop is treated as a pause.
            KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP -> MusicService.ACTION_PAUSE
            KeyEvent.KEYCODE_MEDIA_NEXT -> MusicService.ACTION_NEXT
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> MusicService.ACTION_PREVIOUS
            else -> return
        }
        ContextCompat.startForegroundService(context, Intent(context, MusicService::class.java).setAction(command))
    }
}

/*
 * When run, sends a local broadcast with the play-YouTube-changed action through the owner's
 * activity, with no extras.
 */
package com.calrelio.amp_library.ui.activities

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class ClosedToLeftRunnable constructor(val owner: DraggablePanelListener) : Runnable {

    override fun run() {
        val playYoutubeIntent = Intent("io.musistream.playyoutubechanged")
        LocalBroadcastManager.getInstance(owner.activity)
                .sendBroadcast(playYoutubeIntent)
    }
}

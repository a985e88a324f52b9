package com.calrelio.amp_library.ui.fragments.soundcloud

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Reloads the genre grid when the video panel changes.
 */
class GenreSCCategoryReceiver(val fragment: GenreSCCategroyFragment) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Thread(ReceiverRefreshRunnable(this)).start()
    }
}

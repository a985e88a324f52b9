/*
 * Turns launcher shortcut intents into actions by their action string. PLAY and SHUFFLE start
 * MusicService with the same action. PLAYLIST and FOLDERS open MainActivity with the action copied
 * onto the new intent, and PLAYLIST also loads the favorites playlist on a background thread
 * first. Each handled branch finishes this activity once it has handed off. An unmatched or null
 * action falls through the `when` with no branch taken, so the activity is never finished.
 */
package com.calrelio.amp_library.ui.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.calrelio.amp_library.model.Playlist
import com.calrelio.amp_library.playback.MusicService

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ShortcutActivity : AppCompatActivity() {
         override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        when (intent.getAction()) {
            "io.musistream.shortcuts.PLAY", "io.musistream.shortcuts.SHUFFLE", "io.musistream.shortcuts.PLAYLIST", "io.musistream.shortcuts.FOLDERS" -> {
                intent.getAction()?.let {

                    if (it == "io.musistream.shortcuts.PLAY" ||
                            it == "io.musistream.shortcuts.SHUFFLE") {
                        val startServiceForegIntent = Intent(this@ShortcutActivity, MusicService::class.java)
                        startServiceForegIntent.action = it
                        // From API 26 (O) a plain startService from the background can be refused,
                        // so startForegroundService is used there, and MusicService is then
                        // expected to call startForeground.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) startForegroundService(startServiceForegIntent) else startService(startServiceForegIntent)
                        finish()
                    }else if (it == "io.musistream.shortcuts.PLAYLIST") {
                        // Replacing the activity's own intent means every later getIntent() call,
                        // including the one inside the async subscriber, returns this MainActivity
                        // intent.
                        setIntent(Intent(this, MainActivity::class.java))
                        getIntent().action = it
                        // Loading favorites runs on the io scheduler and the result is observed on
                        // the main thread, so startActivity and finish run on the UI thread.
                        Observable.fromCallable { Playlist.favoritesPlaylist() }
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    getIntent().putExtra("playlist", Playlist.favoritesPlaylist())
                                    startActivity(getIntent())
                                    finish()
                                }
                    }else if (it == "io.musistream.shortcuts.FOLDERS") {
                        setIntent(Intent(this, MainActivity::class.java))
                        getIntent().action = it
                        startActivity(getIntent())
                        finish()
                    }
                }
            }
        }
    }
}

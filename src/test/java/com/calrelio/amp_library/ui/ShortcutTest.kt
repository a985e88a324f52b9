/*
 * Starts ShortcutActivity with each shortcut action and checks what it hands on. Play and shuffle
 * become MusicService start commands, run here through one ServiceController. Playlist and folders
 * become MainActivity starts, which startNext builds from the recorded intent. The steps depend on
 * their order: shuffle is sent to the service the play shortcut created, and shuffle mode is
 * toggled once more after it is checked.
 */
package com.calrelio.amp_library.ui

import android.content.Intent
import com.calrelio.amp_library.R
import com.calrelio.amp_library.model.Playlist
import com.calrelio.amp_library.playback.MusicService
import com.calrelio.amp_library.ui.Screens.awaitOnMain
import com.calrelio.amp_library.ui.Screens.current
import com.calrelio.amp_library.ui.Screens.nextStarted
import com.calrelio.amp_library.ui.Screens.startNext
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.activities.ShortcutActivity
import com.calrelio.amp_library.ui.fragments.app.PlaylistsFragment
import com.calrelio.amp_library.ui.fragments.local.DetailViewFragment
import com.calrelio.amp_library.utils.handlers.MusicUtil
import io.paperdb.Paper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.media.DeviceMediaLibrary

@RunWith(RobolectricTestRunner::class)
class ShortcutTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds the service the play shortcut started, so tearDown can destroy it.
     */
    private var service: ServiceController<MusicService>? = null

    @Before
    fun setUp() {
        Paper.book().destroy()
        // Registers DeviceMediaLibrary under the "media" authority, so the app's device-library
        // queries are answered by it.
        Robolectric.buildContentProvider(DeviceMediaLibrary::class.java).create("media")
    }

    @After
    fun tearDown() {
        service?.destroy()
    }

    /**
     * The intent carries only the shortcut action, with no extras.
     */
    private fun shortcut(action: String) = Robolectric.buildActivity(ShortcutActivity::class.java, Intent(action)).setup().get()

    @Test
    fun playAndShuffleStartPlaybackAndThePlaylistAndFoldersShortcutsOpenTheirScreens() {
        shortcut("io.musistream.shortcuts.PLAY")
        val play = shadowOf(app).nextStartedService
        assertEquals(MusicService.SHORTCUT_PLAY, play.action)
        // Builds MusicService from the recorded request and runs it as start command 1.
        service = Robolectric.buildService(MusicService::class.java, play).create().startCommand(0, 1)
        assertEquals("Morning Light", awaitOnMain { MusicUtil.getSongName() })

        shortcut("io.musistream.shortcuts.SHUFFLE")
        val shuffle = shadowOf(app).nextStartedService
        assertEquals(MusicService.SHORTCUT_SHUFFLE, shuffle.action)
        // The shuffle command goes to the same service as start id 2, so it acts on the playback
        // already begun.
        service!!.withIntent(shuffle).startCommand(0, 2)
        assertEquals(1, MusicUtil.getShuffleMode())
        MusicUtil.toggleShuffleMode()

        val favourites = shortcut("io.musistream.shortcuts.PLAYLIST")
        // Waits until the playlist shortcut has recorded an activity start.
        val main = awaitOnMain { nextStarted() }
        assertEquals("io.musistream.shortcuts.PLAYLIST", main.action)
        // The start must carry the favourites playlist as a serializable "playlist" extra.
        assertEquals(favourites.getString(R.string.favorites), (main.getSerializableExtra("playlist") as Playlist).name)
        val opened = startNext(MainActivity::class.java, main)
        assertEquals(DetailViewFragment::class.java, awaitOnMain { opened.current() }.javaClass)

        shortcut("io.musistream.shortcuts.FOLDERS")
        // The folders shortcut must open MainActivity on the playlists section.
        assertEquals(PlaylistsFragment::class.java, startNext(MainActivity::class.java).current()!!.javaClass)
    }
}

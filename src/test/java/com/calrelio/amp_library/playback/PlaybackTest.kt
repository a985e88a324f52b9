/*
 * Drives MusicService through Robolectric to check the queue, repeat and shuffle, device files,
 * shortcuts and the medium widget. setUp starts the replacement server, empties Paper, registers
 * the device media provider under the "media" authority and steps shuffle and repeat back to mode
 * 0. Most tests first ask MusicUtil to play, then start the service that call requested, then wait
 * for the player to be ready. playToTheEnd moves the shadow clock past the rest of the track and
 * runs the main looper, so the service reacts to the track ending at once.
 */
package com.calrelio.amp_library.playback

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.preference.PreferenceManager
import android.view.ViewGroup
import android.widget.TextView
import com.calrelio.amp_library.R
import com.calrelio.amp_library.TestServer
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.model.Song
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline
import com.calrelio.amp_library.ui.Screens.startRequestedService
import com.calrelio.amp_library.ui.activities.widget.AppWidgetConfigureMedium
import com.calrelio.amp_library.ui.widgets.AppWidgetMedium
import com.calrelio.amp_library.utils.DataManagerInst
import com.calrelio.amp_library.utils.handlers.MusicUtil
import com.calrelio.amp_library.utils.handlers.PlaylistUtil
import com.google.android.exoplayer2.Player
import io.paperdb.Paper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import stubs.media.DeviceMediaLibrary
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    private val app = RuntimeEnvironment.getApplication()
    private var controller: ServiceController<MusicService>? = null
    /**
     * Only valid after a test has set controller; before that the !! throws.
     */
    private val service get() = controller!!.get()

    @Before
    fun setUp() {
        TestServer.start()
        Paper.book().destroy()
        Robolectric.buildContentProvider(DeviceMediaLibrary::class.java).create("media")
        // The loops rely on each mode cycling back to 0, since neither has a direct setter here.
        while (MusicUtil.getShuffleMode() != 0) MusicUtil.toggleShuffleMode()
        while (MusicUtil.getRepeatMode() != 0) MusicUtil.cycleRepeat()
    }

    @After
    fun tearDown() {
        // controller stays null when a test fails before starting the service.
        controller?.destroy()
    }

    /**
     * takeIf turns false into null, so awaitValue keeps polling until the state is READY.
     */
    private fun awaitReady() = TestServer.awaitValue { (service.player.getPlayerState() == Player.STATE_READY).takeIf { it } }

    /**
     * Lets the playing track run to its end and the service answer.
     */
    private fun playToTheEnd() {
        awaitReady()
        // Example: with a duration of 214000 ms at position 0 the clock advances 214000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(service.player.getDuration() - service.player.getPosition()))
        // Idling runs the callbacks the clock jump made due, including the end-of-track handling.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * first throws NoSuchElementException when no recently played playlist exists.
     */
    private fun recentlyPlayed() = PlaylistUtil.getPlaylistsOnline().playlistObjects.first { it.id == PlaylistUtil.RECENTLY_PLAYED }.songOnlines

    /**
     * Blocks until the relay has emitted the device song list.
     */
    private fun deviceSongs(): List<Song> = DataManagerInst.getInstance().songsRelay.toBlocking().first()

    @Test
    fun onlineTracksPlayInTurnAndAreCounted() {
        val tracks = listOf(SongOnline(30001, "Paper Planes at Midnight"), SongOnline(30002, "Golden Static"))
        var started = false
        MusicUtil.playAllOnline(app, tracks, 0, { started = true }, false)
        // The service is started from the intent that playAllOnline asked for, which is why
        // started is already true.
        controller = startRequestedService()
        assertTrue(started)
        awaitReady()
        assertEquals(214000L, service.player.getDuration())
        assertEquals("Paper Planes at Midnight", MusicUtil.getSongName())
        // The play count is expected to rise once for each track that starts.
        assertEquals(1, Paper.book().read<Int>(CONSTANTS.ADS_DATA.numberPlays))
        assertEquals(listOf(tracks[0]), recentlyPlayed())

        playToTheEnd()
        assertEquals(1, MusicUtil.getQueuePosition())
        assertEquals("Golden Static", MusicUtil.getSongName())
        assertEquals(2, Paper.book().read<Int>(CONSTANTS.ADS_DATA.numberPlays))
        // Recently played is kept newest first, so after two tracks it is the reverse of the
        // queue.
        assertEquals(tracks.reversed(), recentlyPlayed())
        awaitReady()
        assertEquals(187500L, service.player.getDuration())
    }

    @Test
    fun repeatAndShuffleChooseWhatComesNext() {
        val songs = deviceSongs()
        MusicUtil.playAll(app, songs, 2, false) {}
        controller = startRequestedService()
        // With repeat off, the song at index 2 ends the queue: the position stays at 2 and the
        // player reports ENDED.
        playToTheEnd()
        assertEquals(2, MusicUtil.getQueuePosition())
        assertEquals(Player.STATE_ENDED, service.player.getPlayerState())

        // The first step of repeat is expected to replay the same song, so the position stays at
        // 0.
        MusicUtil.cycleRepeat()
        MusicUtil.playAll(app, songs, 0, false) {}
        playToTheEnd()
        assertEquals(0, MusicUtil.getQueuePosition())
        awaitReady()

        // The next step is expected to repeat the whole queue, so the end of index 2 wraps to 0.
        MusicUtil.cycleRepeat()
        MusicUtil.playAll(app, songs, 2, false) {}
        playToTheEnd()
        assertEquals(0, MusicUtil.getQueuePosition())

        MusicUtil.toggleShuffleMode()
        playToTheEnd()
        // With shuffle on, the next pick is expected to differ from position 0.
        assertNotEquals(0, MusicUtil.getQueuePosition())
    }

    @Test
    fun theShortcutPlaysTheDeviceSongsFromTheirFilesAndAMissingFileIsReported() {
        // The shortcut intent goes straight to the service; flags are 0 and the start id is 1.
        controller = Robolectric.buildService(MusicService::class.java,
                Intent(app, MusicService::class.java).setAction(MusicService.SHORTCUT_PLAY)).create().startCommand(0, 1)
        awaitReady()
        assertFalse(MusicUtil.isPlayingOnline)
        assertEquals("Morning Light", MusicUtil.getSongName())
        assertEquals(1000L, service.player.getDuration())

        // The file path points nowhere, so playback must fail before the player is initialized and
        // show the cannot_play_file toast.
        MusicUtil.playAll(app, listOf(Song(9, "Gone", "", "", "", 9, "/nowhere/gone.wav")), 0, false) {}
        assertFalse(service.player.isInitialized)
        assertEquals(app.getString(R.string.cannot_play_file), ShadowToast.getTextOfLatestToast())

        // The same controller gets a second shortcut with the next start id, which turns shuffle
        // on and resumes playback.
        controller!!.withIntent(Intent(app, MusicService::class.java).setAction(MusicService.SHORTCUT_SHUFFLE)).startCommand(0, 2)
        assertEquals(1, MusicUtil.getShuffleMode())
        awaitReady()
        assertTrue(MusicUtil.isPlaying())
    }

    @Test
    fun theConfigureScreenChoosesTheLayoutAndTheWidgetShowsTheTrack() {
        // The widget is registered with its default layout before the configure screen opens.
        val widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidgetMedium::class.java, R.layout.widget_layout_medium)
        val activity = Robolectric.buildActivity(AppWidgetConfigureMedium::class.java,
                Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get()
        // The content view's first child holds the layout choices, and clicking the second entry
        // picks the alternative layout.
        val layouts = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        (layouts.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        assertEquals(R.layout.widget_layout_medium_alt,
                PreferenceManager.getDefaultSharedPreferences(app).getInt("widget_medium_layout_id_$widgetId", 0))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(widgetId, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertTrue(activity.isFinishing)

        // Idling lets the posted widget update run before the views are read.
        shadowOf(Looper.getMainLooper()).idle()
        val widget = { shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId) }
        assertEquals(0xE0212121.toInt(), (widget().background as ColorDrawable).color)

        MusicUtil.playAll(app, deviceSongs(), 1, false) {}
        controller = startRequestedService()
        // Starting playback at index 1 refreshes the widget with that song's title and artist.
        assertEquals("Evening Tide", widget().findViewById<TextView>(R.id.widget_title)!!.text)
        assertEquals("Ada Hale", widget().findViewById<TextView>(R.id.widget_artist)!!.text)
    }
}

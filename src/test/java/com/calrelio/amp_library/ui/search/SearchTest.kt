/*
 * Robolectric tests that drive the search screen and the main screen's playlists through their
 * views, and check what lists show, what plays and what is stored. Each test builds a screen with
 * the private helpers, acts on its rows, dialogs or search field, and polls with awaitOnMain until
 * the expected state appears. setUp prepares the shared state first: remote config, emptied Paper
 * storage, the device media stub and the audio permission. The service field is filled only when a
 * test asks what plays, and tearDown destroys it before settling requests.
 */
package com.calrelio.amp_library.ui.search

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.http.HttpClient
import com.calrelio.amp_library.model.Album
import com.calrelio.amp_library.model.AlbumArtist
import com.calrelio.amp_library.model.Header
import com.calrelio.amp_library.model.Song
import com.calrelio.amp_library.playback.MusicService
import com.calrelio.amp_library.ui.Screens.awaitOnMain
import com.calrelio.amp_library.ui.Screens.choose
import com.calrelio.amp_library.ui.Screens.clickItem
import com.calrelio.amp_library.ui.Screens.controls
import com.calrelio.amp_library.ui.Screens.current
import com.calrelio.amp_library.ui.Screens.find
import com.calrelio.amp_library.ui.Screens.inside
import com.calrelio.amp_library.ui.Screens.nextStarted
import com.calrelio.amp_library.ui.Screens.page
import com.calrelio.amp_library.ui.Screens.playing
import com.calrelio.amp_library.ui.Screens.remoteConfig
import com.calrelio.amp_library.ui.Screens.row
import com.calrelio.amp_library.ui.Screens.settleRequests
import com.calrelio.amp_library.ui.Screens.sharedLink
import com.calrelio.amp_library.ui.Screens.startRequestedService
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.activities.SearchActivity
import com.calrelio.amp_library.ui.adapters.app.PlaylistsAdapter
import com.calrelio.amp_library.ui.adapters.local.SearchLocalAdapter
import com.calrelio.amp_library.ui.adapters.soundcloud.SongsOnlineAdapter
import com.calrelio.amp_library.ui.fragments.local.DetailViewFragment
import com.calrelio.amp_library.ui.fragments.local.SearchLocalFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.SearchSCFragment
import com.calrelio.amp_library.ui.fragments.youtube.SearchYTFragment
import com.calrelio.amp_library.ui.modelviews.local.PlaylistView
import com.calrelio.amp_library.utils.DataManagerInst
import com.calrelio.amp_library.utils.handlers.MenuUtil
import com.calrelio.amp_library.utils.handlers.MusicUtil
import com.google.android.material.navigation.NavigationView
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.android.material.tabs.TabLayout
import io.paperdb.Paper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import stubs.media.DeviceMediaLibrary

/**
 * The search screen with its online, video and local tabs, the device's library, and the playlists.
 */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Stays null unless playingSong ran, which is why tearDown uses a safe call.
     */
    private var service: ServiceController<MusicService>? = null

    @Before
    fun setUp() {
        // Set before any activity is built, so every screen a test creates sees this value.
        remoteConfig("app_type" to "open")
        // Clears Paper's default book, so playlists or other state written by an earlier test
        // don't carry into this one.
        Paper.book().destroy()
        // Registers the stub under the "media" authority, so the app's media store queries are
        // answered by DeviceMediaLibrary.
        Robolectric.buildContentProvider(DeviceMediaLibrary::class.java).create("media")
        // Granted up front, so the library stub can be read without any permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
    }

    @After
    fun tearDown() {
        service?.destroy()
        // Runs last, after the service started by playingSong has been destroyed.
        settleRequests()
    }

    /**
     * Runs every task already queued on the paused main looper, such as fragment commits and
     * posted callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() moves the activity through create, start and resume; the idle afterwards lets its
     * pager and fragments attach before a test touches them.
     */
    private fun searchScreen(): SearchActivity = Robolectric.buildActivity(SearchActivity::class.java).setup().get().also { idle() }

    /**
     * Does what the system does with the service start the app asked for, and tells what plays.
     */
    private fun playingSong(): String? {
        // Kept in the field so tearDown can destroy the service this started.
        service = startRequestedService()
        return MusicUtil.getSongName()
    }

    /**
     * Blocks for the relay's first emission and keeps only the song names, so a test can compare
     * the library before and after a change.
     */
    private fun deviceSongs(): List<String> = DataManagerInst.getInstance().songsRelay.toBlocking().first().map { it.name }

    /**
     * Takes the most recently created dialog only while it is showing, so a dismissed earlier
     * dialog is never returned, and retries until one appears.
     */
    private fun latestDialog() = awaitOnMain { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }

    private fun localList(activity: SearchActivity): RecyclerView {
        // Index 2 is the third tab, the local search; selecting it makes sure its fragment exists
        // before it is looked up.
        activity.pager.currentItem = 2
        // single() fails the test if there is no local fragment or more than one; the fragment's
        // root view is the list itself.
        return activity.supportFragmentManager.fragments.filterIsInstance<SearchLocalFragment>().single().view as RecyclerView
    }

    /**
     * The rows as the user reads them: "# title" for a section, the name for a song, artist or album.
     */
    private fun rows(list: RecyclerView): List<String?> {
        val adapter = list.adapter as SearchLocalAdapter
        return (0 until adapter.itemCount).map {
            // Rows of any other type map to null; the empty-search row shows up this way as
            // listOf(null).
            when (val item = adapter.getItem(it)) {
                is Header -> "# " + item.title
                is Song -> item.name
                is Album -> item.name
                is AlbumArtist -> item.name
                else -> null
            }
        }
    }

    private fun searchLocal(activity: SearchActivity, query: String, expected: List<String?>): RecyclerView {
        val list = localList(activity)
        // Passing false changes the text without submitting, so this relies on the local search
        // reacting to typing alone.
        activity.searchView.setQuery(query, false)
        // Waits until the rendered rows equal expected, so the returned list already shows them.
        awaitOnMain { rows(list).takeIf { it == expected } }
        return list
    }

    /**
     * Returns the text under each colour span; for "ben ortis" against "Ben Ortiz" the matching
     * prefix of eight letters gives ["Ben Orti"].
     */
    private fun highlighted(view: TextView) = (view.text as Spanned).let { text ->
        text.getSpans(0, text.length, ForegroundColorSpan::class.java).map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() }
    }

    private fun playlistsScreen(): ActivityController<MainActivity> {
        // Answers the bind to MusicService with a bare Binder, so MainActivity can bind without a
        // running service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicService::class.java), Binder())
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Opens the playlists section through the drawer menu; the idle that follows lets its
        // fragment transaction commit.
        controller.get().find<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.section_playlists, 0)
        idle()
        return controller
    }

    /**
     * Header text for the tracks section in the form rows() produces.
     */
    private val tracks get() = "# " + app.getString(R.string.tracks_title)

    /**
     * single() again asserts there is exactly one online search fragment.
     */
    private fun SearchActivity.online() = supportFragmentManager.fragments.filterIsInstance<SearchSCFragment>().single()

    @Test
    fun theSearchScreenHasOnlineVideoAndLocalTabsAndSendsASubmittedQueryToEach() {
        val main = playlistsScreen().get()
        shadowOf(main).clickMenuItem(R.id.action_search)
        // The search is started for a result, so the search activity is built from that very
        // intent and its result can be handed back to main.
        val request = shadowOf(main).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(SearchActivity::class.java, request.intent).setup().get().also { idle() }
        val tabs = activity.find<TabLayout>(R.id.tabs)
        assertEquals(3, tabs.tabCount)
        assertTrue((0 until 3).all { tabs.getTabAt(it)!!.icon != null })

        activity.searchView.setQuery("subway", true)
        val found = activity.online().requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter as SongsOnlineAdapter
        // Submitting sends the query to the online tab too; this waits for its single match.
        awaitOnMain { found.takeIf { it.itemCount == 1 } }
        assertEquals("Subway Lights", found.getSong(0)!!.title)
        val videos = activity.supportFragmentManager.fragments.filterIsInstance<SearchYTFragment>().single()
        assertEquals(listOf("Pulsewave - Subway Lights"), awaitOnMain { videos.songsListPlayable.takeIf { it.isNotEmpty() } }.map { it.snippet!!.title })
        // A new video search while the last is on its way: only the new one's videos.
        videos.searchWithText("kira sol")
        videos.searchWithText("subway")
        // Both video requests finish here, and the check below shows only the last search's
        // results remain.
        settleRequests()
        assertEquals(listOf("Pulsewave - Subway Lights"), videos.songsListPlayable.map { it.snippet!!.title })
        // Nothing of the device is near: the empty row.
        val local = localList(activity)
        // With nothing on the device matching, the list holds just the one non-model row.
        awaitOnMain { rows(local).takeIf { it == listOf(null) } }
        assertEquals(app.getString(R.string.empty_search), (local.row(0) as TextView).text)

        // A video tapped closes the search, and the main screen's panel plays it with the videos found as its queue.
        activity.pager.currentItem = 1
        videos.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.clickItem(0)
        assertTrue(activity.isFinishing)
        // Hands the finished search's result intent to main, which is what sets up the panel
        // checked next.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(activity).resultIntent)
        val controls = main.controls()
        assertTrue(main.isPanelExpanded)
        assertEquals("Pulsewave - Subway Lights", controls.playing())
        assertEquals(listOf("Gm5Qs8Od3Ki"), controls.page(CONSTANTS.Type.QUEUE).songsListPlayable.map { it.id })
    }

    @Test
    fun localSearchFindsSongsArtistsAndAlbumsByANearSpellingAndHighlightsTheTypedPrefix() {
        // Expected rows by index: 0 tracks header, 1 Night Drive, 2 artists header, 3 Ben Ortiz, 4
        // albums header, 5 Road Songs.
        val list = searchLocal(searchScreen(), "ben ortis", listOf(tracks, "Night Drive",
                "# " + app.getString(R.string.artists_title), "Ben Ortiz", "# " + app.getString(R.string.albums_title), "Road Songs"))
        assertEquals(listOf("Ben Orti"), highlighted(list.row(3).findViewById(R.id.line_one)!!))
        // An album opens its songs over the tabs.
        list.clickItem(5)
        // The opened album view is the first child of the main container, placed over the tabs.
        val detail = list.rootView.findViewById<ViewGroup>(R.id.main_container)!!.getChildAt(0) as RecyclerView
        awaitOnMain { rows(detail).takeIf { it == listOf("# Road Songs", "Night Drive") } }
    }

    @Test
    fun tappingALocalSongPlaysIt() {
        // Row 0 is the header, so index 1 is the song itself.
        searchLocal(searchScreen(), "nite drive", listOf(tracks, "Night Drive")).clickItem(1)
        assertEquals("Night Drive", playingSong())
    }

    @Test
    fun deletingALocalSongAsksFirstThenRemovesIt() {
        val list = searchLocal(searchScreen(), "nite drive", listOf(tracks, "Night Drive"))
        list.row(1).findViewById<View>(R.id.btn_overflow)!!.performClick()
        choose(18)
        val dialog = latestDialog()
        assertEquals(app.getString(R.string.delete_song_desc, "Night Drive"), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // Still three songs while the dialog is open, so nothing is deleted before the user
        // confirms.
        assertEquals(3, deviceSongs().size)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("Morning Light", "Evening Tide"), awaitOnMain { deviceSongs().takeIf { it.size == 2 } })
    }

    @Test
    fun theTrackSearchShowsPopularSearchesPagesOnScrollingAndPlaysATappedTrack() {
        val activity = searchScreen()
        val online = activity.online()
        // Fetches the same popular-search list straight from the client, one entry per line, to
        // compare against what the screen shows.
        val popular = HttpClient.getInstance().getPopularSearches("1").toBlocking().first().string().lines()
        awaitOnMain { online.popularSearchesRv.adapter?.takeIf { it.itemCount == popular.size } }
        assertEquals(View.VISIBLE, online.popularSearchesContainer!!.visibility)
        assertEquals(popular[0], (online.popularSearchesRv.row(0) as TextView).text)
        val list = online.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
        val found = list.adapter as SongsOnlineAdapter

        // A tapped popular search is submitted as typed.
        online.popularSearchesRv.clickItem(popular.indexOf("summer"))
        assertEquals("summer", activity.searchView.query.toString())
        awaitOnMain { found.takeIf { it.itemCount > 0 } }

        activity.searchView.setQuery("e", true)
        // The first page brings eight tracks; scrolling to position 7, the last of them, asks for
        // the next page, giving fifteen.
        awaitOnMain { found.takeIf { it.itemCount == 8 } }
        list.scrollToPosition(7)
        awaitOnMain { found.takeIf { it.itemCount == 15 } }
        assertEquals(listOf("Paper Planes at Midnight", "Golden Static", "Rust and Thunder", "Northbound Line", "Hollow Crown",
                "Concrete Garden", "Verse Two", "Neon Tides", "Subway Lights", "Blue Hour", "Rain on Rampart Street",
                "Satellite Heart", "Morning Run", "Lagos Sunrise", "Moonlit Waltz"), (0 until 15).map { found.getSong(it)!!.title })

        // Past the last page the list stays.
        list.row(14)
        Thread.sleep(500)
        // Waits until OkHttp has no calls running, then drains the looper, so any late page would
        // already be in the adapter.
        awaitOnMain { (HttpClient.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0).takeIf { it } }
        idle()
        assertEquals(15, found.itemCount)
        assertEquals(View.VISIBLE, list.visibility)

        // Index 3 in the list checked above is Northbound Line, so that is what should play.
        list.clickItem(3)
        assertEquals("Northbound Line", playingSong())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSongAddedToANewPlaylistAppearsUnderPlaylistsAndPlaysFromThere() {
        val list = searchLocal(searchScreen(), "nite drive", listOf(tracks, "Night Drive"))
        list.row(1).findViewById<View>(R.id.btn_overflow)!!.performClick()
        // The typed name is entered in the dialog's text field and confirmed to create the
        // playlist.
        choose(2, 5)
        val dialog = latestDialog()
        inside(dialog.window!!.decorView, EditText::class.java)!!.setText("Workout")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        val main = playlistsScreen().get()
        shadowOf(main).clickMenuItem(R.id.action_search)
        // The search action on main starts SearchActivity rather than searching in place.
        assertEquals(SearchActivity::class.java.name, nextStarted()!!.component!!.className)
        val playlists = main.find<RecyclerView>(R.id.recycler_view)
        // Waits for three playlists, the new Workout being the last.
        val adapter = awaitOnMain { (playlists.adapter as PlaylistsAdapter).takeIf { it.itemCount == 3 } }
        assertEquals(listOf("Favorites", "Road trip", "Workout"), adapter.items.map { (it as PlaylistView).item.name })
        // Opened and left, the list still follows the playlists.
        playlists.clickItem(1)
        // Opening a playlist and going back checks that the list still updates from later changes.
        main.onBackPressed()
        idle()
        playlists.row(1).findViewById<View>(R.id.btn_overflow)!!.performClick()
        choose(18)
        // After the overflow choice, the second playlist is gone and Workout moves to index 1.
        awaitOnMain { adapter.items.map { (it as PlaylistView).item.name }.takeIf { it == listOf("Favorites", "Workout") } }

        playlists.clickItem(1)
        // The playlist's songs come up in the current fragment, whose view is the list.
        val songs = (main.current() as DetailViewFragment).view as RecyclerView
        awaitOnMain { rows(songs).takeIf { it == listOf("# Workout", "Night Drive") } }
        songs.clickItem(1)
        assertEquals("Night Drive", playingSong())
    }

    @Test
    fun aPlaylistSharedAsALinkIsMadeUnderPlaylistsAndPlaysThere() {
        val controller = playlistsScreen()
        val shared = "https://amp.calrelio.example/6/q3XkB9mVn1A,Zp1Ng6Xs8Qe/Road%20Trip"
        // Delivered as a new intent to the running main activity, as opening the link would do.
        controller.newIntent(Intent(Intent.ACTION_VIEW, sharedLink(shared)))
        val dialog = latestDialog()
        // The name field is prefilled from the link's last path segment, with %20 decoded to a
        // space.
        assertEquals("Road Trip", inside(dialog.window!!.decorView, EditText::class.java)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val videos = controller.get().find<RecyclerView>(R.id.recycler_youtube)
        awaitOnMain { videos.adapter?.takeIf { it.itemCount == 2 } }
        val row = videos.row(0)
        assertEquals("Road Trip", row.findViewById<TextView>(R.id.line_one)!!.text)
        // The second line counts two videos, the same number of ids the link carries.
        assertEquals(app.resources.getQuantityString(R.plurals.videos_count, 2, 2), row.findViewById<TextView>(R.id.line_two)!!.text)
        // Shared again, its link makes the same playlist.
        row.findViewById<View>(R.id.btn_overflow)!!.performClick()
        choose(MenuUtil.SHARE)
        // Sharing starts a chooser; the text to share is carried in the intent it wraps.
        val chooser = awaitOnMain { nextStarted() }
        val shortLink = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        val link = FirebaseDynamicLinks.getInstance().getDynamicLink(Intent(Intent.ACTION_VIEW, Uri.parse(shortLink)))
        // Resolving the short link must give back exactly the link the playlist was made from.
        assertEquals(shared, awaitOnMain { link.takeIf { it.isComplete } }.result!!.link.toString())

        videos.clickItem(0)
        // Tapping the shared playlist's row opens the player panel.
        assertTrue(controller.get().isPanelExpanded)
    }
}

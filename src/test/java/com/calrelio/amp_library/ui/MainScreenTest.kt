/*
 * Drives MainActivity under Robolectric against the local test server. It checks the navigation
 * sections each remote "app_type" allows, the online home's tab and section settings, artist
 * search and artist pages, favourite lists after a resume, genre playback, shared links, pushes,
 * and the ad and rate counters. Each test starts with remote app_type "open" and an emptied Paper
 * book. Any MusicService a test starts is kept in `service`, so tearDown can destroy it. The
 * Screens helpers run the main looper until a value shows up, and settleRequests waits until no
 * HTTP call is running, so no reply lands in the next test.
 */
package com.calrelio.amp_library.ui

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.R
import com.calrelio.amp_library.TestServer
import com.calrelio.amp_library.aws.GetOtherApps
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.data.SCData
import com.calrelio.amp_library.http.HttpClient
import com.calrelio.amp_library.model.Moods.MoodsData
import com.calrelio.amp_library.model.Singers.SingersInfo
import com.calrelio.amp_library.playback.MusicService
import com.calrelio.amp_library.ui.Screens.awaitOnMain
import com.calrelio.amp_library.ui.Screens.clickItem
import com.calrelio.amp_library.ui.Screens.current
import com.calrelio.amp_library.ui.Screens.find
import com.calrelio.amp_library.ui.Screens.inside
import com.calrelio.amp_library.ui.Screens.nextStarted
import com.calrelio.amp_library.ui.Screens.remoteConfig
import com.calrelio.amp_library.ui.Screens.settleRequests
import com.calrelio.amp_library.ui.Screens.sharedLink
import com.calrelio.amp_library.ui.Screens.startNext
import com.calrelio.amp_library.ui.Screens.startRequestedService
import com.calrelio.amp_library.ui.Screens.titles
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.adapters.app.PagerAdapter
import com.calrelio.amp_library.ui.fragments.app.MarketFragment
import com.calrelio.amp_library.ui.fragments.app.OtherAppsFragment
import com.calrelio.amp_library.ui.fragments.app.PlaylistsFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.AlbumsSCFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.ArtistsTabsSCFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.GenreTabsSCContainerFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.MainTabsSCFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.SongsSCFragment
import com.calrelio.amp_library.ui.fragments.youtube.YTTabsFragment
import com.calrelio.amp_library.utils.logAdClicked
import com.google.android.gms.ads.AdActivity
import com.calrelio.amp_library.utils.handlers.MusicUtil
import com.google.android.material.navigation.NavigationView
import com.onesignal.OneSignal
import io.paperdb.Paper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingDeque

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Controller of the MusicService a test started through startRequestedService; stays null in
     * tests that play nothing.
     */
    private var service: ServiceController<MusicService>? = null

    @Before
    fun setUp() {
        // remoteConfig also starts the test server and waits until the fetched config is active,
        // so app_type is "open" again even if the previous test changed it.
        remoteConfig("app_type" to "open")
        // Clears the default Paper book so stored favourites, the more-apps list and the play
        // counters of an earlier test are not read here.
        Paper.book().destroy()
    }

    @After
    fun tearDown() {
        service?.destroy()
        // Loops until one full second passes with no running OkHttp call, idling the main looper
        // on each pass.
        settleRequests()
    }

    /**
     * The page of a tabbed screen, shown.
     */
    private fun Fragment.page(position: Int): Fragment {
        // Needs the fragment's view to exist; the !! throw if the view or its pager is missing.
        val pager = view!!.findViewById<ViewPager>(R.id.pager)!!
        // Selecting the page makes the pager create and attach it before its fragment is read.
        pager.currentItem = position
        // The tests then read this fragment's view, so they rely on getItem returning the page
        // instance the pager shows.
        return (pager.adapter as PagerAdapter).getItem(position)
    }

    private fun Fragment.list() = view!!.findViewById<RecyclerView>(R.id.recycler_view)!!

    /**
     * A video section shown is seen filled before another section replaces it.
     */
    private fun videoSectionFilled(main: MainActivity) {
        // Waits only when the current section is the video tabs, polling until the shimmer
        // placeholder is found and GONE. awaitOnMain idles the main looper between tries, so a
        // missing placeholder keeps it polling.
        if (main.current() is YTTabsFragment) awaitOnMain { main.findViewById<View>(R.id.shimmer_view_container)?.takeIf { it.visibility == View.GONE } }
    }

    @Test
    fun eachSectionTheAppTypeAllowsOpens() {
        // Fetches the other apps into Paper under "moreapps". The wait below needs a non-empty
        // list before any activity is built, so the other-apps section has rows to show.
        GetOtherApps(RuntimeEnvironment.getApplication()).queryMoreApps()
        TestServer.awaitValue { Paper.book().read<List<Any>>("moreapps")?.takeIf { it.isNotEmpty() } }
        // Expected sections in menu order per app type. For example, "open" expects 5 sections
        // (songs tabs, video tabs, playlists, store, other apps), "soundcloud" and "youtube"
        // expect 4 each, and "musicplayer" expects 3.
        val online = listOf(MainTabsSCFragment::class.java, PlaylistsFragment::class.java, MarketFragment::class.java, OtherAppsFragment::class.java)
        val video = listOf(YTTabsFragment::class.java) + online.drop(1)
        val offline = online.drop(1)
        val both = listOf(MainTabsSCFragment::class.java) + video
        // lateinit keeps the last activity built, the "musicplayer" one. After its loop its
        // current section is the last menu item, the other-apps list.
        lateinit var main: MainActivity
        // A new activity is built per type because the menu is read from the remote config when
        // the activity is set up.
        for ((type, sections) in listOf("open" to both, "soundcloud" to online, "youtube" to video, "musicplayer" to offline)) {
            remoteConfig("app_type" to type)
            main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            videoSectionFilled(main)
            val menu = main.find<NavigationView>(R.id.navigation).menu
            // The type is the assertion message, so a failure names the app type that went wrong.
            assertEquals(type, sections.size, menu.size())
            for (i in 0 until menu.size()) {
                // performIdentifierAction goes through the same handler as a tap. Idling
                // afterwards lets the fragment transaction run before current() is read.
                menu.performIdentifierAction(menu.getItem(i).itemId, 0)
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(type, sections[i], main.current()!!.javaClass)
                videoSectionFilled(main)
                // The action bar title must follow the tapped item's title for every section.
                assertEquals(menu.getItem(i).title, main.supportActionBar!!.title)
            }
        }
        // The other apps, this one left out; a tap opens the app's page in the store.
        val apps = (main.current() as OtherAppsFragment).view as RecyclerView
        assertEquals(listOf("Pocket Radio", "Lyrics Book", "Beat Pad"), apps.titles())
        apps.clickItem(0)
        // nextStarted pops the most recent activity start the shadow application recorded; the
        // first row's tap must start a store link for that app.
        assertEquals("market://details?id=com.example.pocketradio", nextStarted()!!.dataString)

        remoteConfig("app_type" to "open")
        // With the upgraded flag stored, the "open" menu has four items where the loop above
        // expected five: the store section is no longer offered.
        Paper.book().write(MusicApplication.UPGRADED_KEY, true)
        val menu = Robolectric.buildActivity(MainActivity::class.java).setup().get().find<NavigationView>(R.id.navigation).menu
        assertEquals(listOf("Online", "Video", "Playlists", "More apps"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
    }

    @Test
    fun aVideoDataChangeThatArrivesAfterTheVideoSectionIsLeftIsIgnored() {
        // With app_type "youtube" the video section comes first, so videoSectionFilled waits for
        // it to load.
        remoteConfig("app_type" to "youtube")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        videoSectionFilled(main)
        // Written off the main thread, the change reaches the listeners registered at that moment.
        Thread { PreferenceManager.getDefaultSharedPreferences(main).edit().putString("youtube_data", "late").commit() }.apply { start(); join() }
        val menu = main.find<NavigationView>(R.id.navigation).menu
        // Item 1 of the "youtube" menu is the playlists section.
        menu.performIdentifierAction(menu.getItem(1).itemId, 0)
        // Runs the replacement before the looper is idled, so the queued preference notification
        // is delivered only after the video section is gone.
        main.supportFragmentManager.executePendingTransactions()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PlaylistsFragment::class.java, main.current()!!.javaClass)
        // Left too, the playlists section no longer hears a theme change.
        menu.performIdentifierAction(menu.getItem(3).itemId, 0)
        main.supportFragmentManager.executePendingTransactions()
        // This commit runs on the main thread, so listeners are called at once. The test has no
        // assertion after it: it passes as long as handling this change and the late data change
        // throws nothing.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("pref_theme_accent_color", 0xFF2196F3.toInt()).commit()
    }

    /**
     * The list of the settings dialog shown.
     */
    private fun dialogList(): Pair<AlertDialog, RecyclerView> {
        // Takes the most recent dialog Robolectric recorded, which must be an appcompat
        // AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Returns the first RecyclerView in the dialog's window tree, searching depth first.
        return dialog to inside(dialog.window!!.decorView, RecyclerView::class.java)!!
    }

    private fun MainActivity.tabTitles(): List<String> {
        // Only valid while the current section is the online tabs; any other fragment throws
        // ClassCastException.
        val pager = (current() as MainTabsSCFragment).view!!.findViewById<ViewPager>(R.id.pager)!!
        return (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() }
    }

    @Test
    fun theTabAndSectionSettingsChangeTheOnlineHome() {
        // Two stored favourite genres make the spotlight start with its "Favourite Genres"
        // section.
        Paper.book().write(SCData.FAVOURTE_GENRE_ONLINE_CATEGROY, ArrayList(SCData.GetGenresList().take(2)))
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        assertEquals(listOf("Spotlight", "Artists", "Genres", "Moods"), main.tabTitles())
        val spotlight = (main.current() as MainTabsSCFragment).page(0)
        // A lambda so the view is looked up again on each call. It yields null once no text1 view
        // remains in the spotlight.
        val title = { spotlight.view!!.findViewById<TextView>(R.id.text1)?.text?.toString() }
        assertEquals("Favourite Genres", title())

        // clickMenuItem sends the options item to the activity as a tap would, which shows the
        // sections dialog read by dialogList.
        shadowOf(main).clickMenuItem(R.id.action_sections)
        dialogList().let { (dialog, rows) ->
            rows.clickItem(0)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(title())

        // Every tab but the last may be hidden.
        shadowOf(main).clickMenuItem(R.id.action_tabs)
        dialogList().let { (dialog, rows) ->
            (0..3).forEach { rows.clickItem(it) }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Moods"), main.tabTitles())
        // A push about the moods goes to their tab, wherever it now stands.
        screen.newIntent(Intent().putExtra(CONSTANTS.PUSH_TYPE_KEY, CONSTANTS.NOTIFICATION_TYPES.UPDATE_SOUNDCLOUD_MOODS))
        // Moods is the only tab left, so it now stands at position 0.
        assertEquals(0, main.current()!!.view!!.findViewById<ViewPager>(R.id.pager)!!.currentItem)
    }

    @Test
    fun anArtistFoundBySearchShowsItsTracksAlbumsAndRelatedArtists() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Page 1 of the online tabs is the artists list.
        val artists = (main.current() as MainTabsSCFragment).page(1)
        shadowOf(Looper.getMainLooper()).idle()
        // No artists are kept yet: retrying fetches them.
        artists.view!!.findViewById<android.view.View>(R.id.retrybtn)!!.performClick()
        // Waits for the retry to fill the list with at least one artist.
        awaitOnMain { artists.list().adapter?.itemCount?.takeIf { it > 0 } }

        // setQuery with submit false only changes the text; the list must narrow to the single
        // matching artist.
        artists.view!!.findViewById<SearchView>(R.id.searchViewQuery)!!.setQuery("nova", false)
        awaitOnMain { artists.list().adapter!!.itemCount.takeIf { it == 1 } }
        assertEquals(listOf("Nova Lane"), artists.list().titles())
        // Opens that artist's page, which replaces the tabs as the current section.
        artists.list().clickItem(0)

        val page = awaitOnMain { main.current() as? ArtistsTabsSCFragment }
        shadowOf(Looper.getMainLooper()).idle()
        // Pages 0 to 3 of the artist page are compared with fixed titles; the first two hold the
        // same tracks in different orders.
        assertEquals(listOf("Paper Planes at Midnight", "Golden Static"), page.page(0).list().titles())
        assertEquals(listOf("Golden Static", "Paper Planes at Midnight"), page.page(1).list().titles())
        assertEquals(listOf("Midnight Paper"), page.page(2).list().titles())
        assertEquals(listOf("Nova Lane Picks"), page.page(3).list().titles())
        // The expected related artists come from the same HttpClient call the page uses. A row's
        // title is the full name, or the username when the full name is empty.
        val related = HttpClient.getInstance().getRelatedArtist("2001").toBlocking().first().collection!!.map { if (it.full_name == "") it.username else it.full_name }
        assertEquals(related, page.page(4).list().titles())

        shadowOf(main).clickMenuItem(R.id.action_favourite)
        // The favourite stored must be the one artist whose page is open, id "2001".
        assertEquals("2001", awaitOnMain { Paper.book().read<List<SingersInfo>>("favorites_artists")?.singleOrNull()?.singerId })

        // Back from the artist, the search goes on.
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        artists.view!!.findViewById<SearchView>(R.id.searchViewQuery)!!.setQuery("hills", false)
        // The search after going back must narrow the kept artist list to this one artist.
        awaitOnMain { artists.list().titles().takeIf { it == listOf("The Copper Hills") } }

        // An earlier query's answer, come last, doesn't replace the later query's artists.
        val answers = LinkedBlockingDeque<Runnable>()
        // Replaces RxJava's io scheduler with one that only queues each task. Search replies then
        // wait in `answers` until the test runs them.
        RxJavaHooks.setOnIOScheduler { Schedulers.from { answers.add(it) } }
        for ((query, asked) in listOf("co" to 1, "copper" to 2)) {
            artists.view!!.findViewById<SearchView>(R.id.searchViewQuery)!!.setQuery(query, false)
            // Each query adds one queued task; the wait makes the count reach 1 and then 2 before
            // going on.
            awaitOnMain { answers.takeIf { it.size == asked } }
        }
        // Restores the default io scheduler, so requests made from here on run normally.
        RxJavaHooks.setOnIOScheduler(null)
        // Runs the later "copper" task first, then the earlier "co" task. The earlier query's
        // answer therefore arrives last.
        answers.removeLast().run()
        answers.remove().run()
        settleRequests()
        assertEquals(listOf("The Copper Hills"), artists.list().titles())

        // Another artist's page opened over this one leaves this one's pages to this artist, who has no playlists.
        artists.list().clickItem(0)
        val hills = awaitOnMain { main.current() as? ArtistsTabsSCFragment }
        shadowOf(Looper.getMainLooper()).idle()
        // Page 3 of this artist's tabs is kept with its list, so it can be checked after another
        // page covers it.
        val playlists = hills.page(3) as AlbumsSCFragment
        val playlistList = playlists.list()
        // Page 4 is the related-artists list; tapping its first row opens a different artist page.
        hills.page(4).list().clickItem(0)
        // Waits until the current fragment is an artist page that is not `hills`.
        awaitOnMain { (main.current() as? ArtistsTabsSCFragment)?.takeIf { it !== hills } }
        shadowOf(Looper.getMainLooper()).idle()
        // Asks the covered playlists page to load again. Settling the requests lets any reply
        // reach it, and its list must still have no adapter.
        playlists.callServiceForScreen()
        settleRequests()
        assertNull(playlistList.adapter)

        // Back from the related artist, this artist's page is shown again with its popular tracks.
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // assertSame: the back stack returns the same fragment instance, not a newly made one.
        assertSame(hills, main.current())
        assertEquals(listOf("Rust and Thunder", "Northbound Line", "Hollow Crown"), hills.page(0).list().titles())

        // An albums page closed before it was ever shown closes quietly.
        val unseen = AlbumsSCFragment.newInstance(hills.getArtist()!!, "Albums", CONSTANTS.Type.ALBUM)
        // Capping the lifecycle at CREATED means the fragment is created but never gets a view or
        // starts. The removal below passes as long as it throws nothing.
        main.supportFragmentManager.beginTransaction().add(unseen, null).setMaxLifecycle(unseen, Lifecycle.State.CREATED).commitNow()
        main.supportFragmentManager.beginTransaction().remove(unseen).commitNow()
    }

    @Test
    fun theFavouriteListsShowTheFavouritesChangedWhileAway() {
        val genres = SCData.GetGenresList().take(2)
        val moods = listOf(MoodsData("40002", "Nova Lane Picks"), MoodsData("40010", "Sunday Chill"))
        Paper.book().write(SCData.FAVOURTE_GENRE_ONLINE_CATEGROY, ArrayList(genres))
        // The key under which the moods favourites are stored.
        Paper.book().write("FAVOURTE_MOODS_DATA", ArrayList(moods))
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        val spotlight = (main.current() as MainTabsSCFragment).page(0)
        // Taps "more" on the spotlight section at that index and returns the view of the screen it
        // opens.
        fun open(section: Int): View {
            spotlight.view!!.findViewById<ViewGroup>(R.id.sections)!!.getChildAt(section).findViewById<View>(R.id.more)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return main.current()!!.view!!
        }
        // Writes the favourites while the screen is paused, then resumes it, which is when the
        // open list must pick up the change.
        fun away(key: String, items: List<Any>) {
            Paper.book().write(key, ArrayList(items))
            screen.pause().resume()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Section 0 is favourite genres. Emptying them and then restoring them must hide the empty
        // layout again.
        val favGenres = open(0)
        away(SCData.FAVOURTE_GENRE_ONLINE_CATEGROY, emptyList())
        away(SCData.FAVOURTE_GENRE_ONLINE_CATEGROY, genres)
        assertEquals(View.GONE, favGenres.findViewById<View>(R.id.empty_layout)!!.visibility)

        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Section 1 opens the favourite moods list.
        val favMoods = open(1).findViewById<RecyclerView>(R.id.listview)!!
        // Dropping the first mood leaves only "Sunday Chill" in the open list.
        away("FAVOURTE_MOODS_DATA", moods.drop(1))
        assertEquals(listOf("Sunday Chill"), favMoods.titles())
        // Going through an empty list and back to one mood must make the list visible again with
        // that mood.
        away("FAVOURTE_MOODS_DATA", emptyList())
        away("FAVOURTE_MOODS_DATA", moods.take(1))
        assertEquals(View.VISIBLE, favMoods.visibility)
        assertEquals(listOf("Nova Lane Picks"), favMoods.titles())
    }

    @Test
    fun aGenreShowsItsHottestTracksAndATapPlaysOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Page 2 of the online tabs is the genres list.
        val genres = (main.current() as MainTabsSCFragment).page(2)
        // Waits only for the adapter to be set before tapping the first genre.
        awaitOnMain { genres.list().adapter }
        genres.list().clickItem(0)

        val page = awaitOnMain { main.current() as? GenreTabsSCContainerFragment }
        assertEquals("Pop", page.genre!!.name)
        shadowOf(Looper.getMainLooper()).idle()
        val hottest = page.page(0).list()
        assertEquals(listOf("Paper Planes at Midnight", "Lagos Sunrise", "Satellite Heart", "Golden Static"), hottest.titles())

        // Position 1 is "Lagos Sunrise", second in the hottest list above.
        hottest.clickItem(1)
        // The tap asks for a service start; startRequestedService builds MusicService with that
        // intent and sends it one start command.
        service = startRequestedService()
        assertEquals("Lagos Sunrise", MusicUtil.getSongName())
        // Advances the main looper clock one second, so delayed work that updates the now-playing
        // bar runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals("Lagos Sunrise", main.find<TextView>(R.id.now_playing_title).text)
    }

    private fun openLink(path: String): MainActivity {
        // Wraps the deep link in the link service URL with the link encoded as a parameter, and
        // targets MainActivity explicitly.
        val intent = Intent(Intent.ACTION_VIEW, sharedLink("https://amp.calrelio.example/$path")).setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun aSharedSongLinkPlaysTheSongAndAnUnknownOneIsReported() {
        openLink("1/30010")
        // Waits until the link has asked for a service start before building the service from that
        // request.
        awaitOnMain { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() }
        service = startRequestedService()
        // Each try advances the clock one second, until the service reports a song name.
        assertEquals("Neon Tides", awaitOnMain {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            MusicUtil.getSongName()
        })

        val main = openLink("1/99999")
        // A link to an unknown song must end in the "no info found" toast, which the loop waits
        // for.
        assertEquals(main.getString(R.string.no_info_found), awaitOnMain {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            ShadowToast.getTextOfLatestToast()
        })
    }

    @Test
    fun anUpgradeLinkOpensTheStoreWhereAPurchaseStaysUnpaid() {
        val main = openLink("4/upgrade")
        // The upgrade link opens the store as the current section.
        val store = awaitOnMain { main.current() as? MarketFragment }
        shadowOf(Looper.getMainLooper()).idle()
        val items = store.list()
        // The store list holds six items.
        assertEquals(6, items.adapter!!.itemCount)

        items.clickItem(0)
        // Buying the first item shows the purchase-failed toast and leaves the app not upgraded.
        assertEquals(main.getString(R.string.iab_purchase_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(MusicApplication.isUpgraded())

        // Stores made before either is shown keep their own titles.
        val stores = listOf("Offers", "Deals").map { it to MarketFragment.newInstance(it) }
        // Reversed, so "Deals" is swapped in first and "Offers" second. After each swap, the title
        // passed in must be the one shown.
        for ((title, fragment) in stores.reversed()) {
            main.swapFragments(fragment, false, title)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(title, main.supportActionBar!!.title)
        }
    }

    @Test
    fun aPushOpensItsArtistOrItsLinkInTheBrowser() {
        // A push of the artist-detail type carrying an artist id and name; the true flag is passed
        // along with it.
        OneSignal.deliverPush(JSONObject().put("type", "open_artist_detail_sc").put("push_artist_id", "2003")
                .put("push_artist_name", "MC Verse"), true)
        // startNext asserts that the push started MainActivity and builds it with the recorded
        // intent.
        val main = startNext(MainActivity::class.java)
        val artist = awaitOnMain { main.current() as? ArtistsTabsSCFragment }
        assertEquals("2003", artist.getArtist()!!.singerId)
        shadowOf(Looper.getMainLooper()).idle()
        // The opened artist's first page must list "Concrete Garden" first.
        assertEquals("Concrete Garden", artist.page(0).list().titles().first())

        OneSignal.deliverPush(JSONObject().put("type", "external_url").put("url", "https://news.example/launch"), true)
        // An external-url push must start a view intent for its url.
        val browser = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://news.example/launch", browser.dataString)
    }

    @Test
    fun theInterstitialAndTheRatePromptComeAfterTheSetPlaysUnlessARecentClickLimitsTheProvider() {
        // Remote settings: the interstitial after 3 plays, the rate prompt after 4.
        remoteConfig("showing_interstitial_after" to "3", "rate_after_launches" to "4")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Page 3 of the online tabs is the moods list; its view is itself the RecyclerView.
        val moods = (main.current() as MainTabsSCFragment).page(3)
        awaitOnMain { moods.view!!.let { it as RecyclerView }.adapter!!.itemCount.takeIf { it == 3 } }
        (moods.view as RecyclerView).clickItem(2)
        val tracks = awaitOnMain { main.current() as? SongsSCFragment }.list()
        assertEquals(listOf("Paper Planes at Midnight", "Blue Hour", "Moonlit Waltz"), tracks.titles())

        // Plays the three tracks in turn. The service is built on the first tap only; each tap
        // then runs a second of main-thread time.
        fun playEach() {
            for (i in 0..2) {
                tracks.clickItem(i)
                if (service == null) service = startRequestedService()
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            }
        }
        playEach()
        // After three plays the next activity started is the ad activity, and the rate counter
        // stands at 3.
        assertEquals(AdActivity::class.java.name, nextStarted()?.component?.className)
        assertEquals(3, Paper.book().read<Int>(CONSTANTS.ADS_DATA.numberPlaysForRate))

        // Logging a click on the Google ads provider must keep the next three plays from starting
        // any activity.
        logAdClicked(CONSTANTS.ADS_PROVIDER.GOOGLE)
        playEach()
        assertNull(nextStarted())
        // The review was asked for at the fourth play, and the count began again.
        assertEquals(2, Paper.book().read<Int>(CONSTANTS.ADS_DATA.numberPlaysForRate))
    }
}

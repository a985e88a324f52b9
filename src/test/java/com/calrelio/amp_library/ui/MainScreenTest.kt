package com.calrelio.amp_library.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.R
import com.calrelio.amp_library.http.HttpClient
import com.calrelio.amp_library.playback.MusicService
import com.calrelio.amp_library.ui.Screens.awaitOnMain
import com.calrelio.amp_library.ui.Screens.clickItem
import com.calrelio.amp_library.ui.Screens.find
import com.calrelio.amp_library.ui.Screens.nextStarted
import com.calrelio.amp_library.ui.Screens.remoteConfig
import com.calrelio.amp_library.ui.Screens.startNext
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.adapters.app.PagerAdapter
import com.calrelio.amp_library.ui.fragments.app.MarketFragment
import com.calrelio.amp_library.ui.fragments.app.OtherAppsFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.ArtistsTabsSCFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.GenreTabsSCContainerFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.MainTabsSCFragment
import com.calrelio.amp_library.ui.fragments.youtube.YTTabsFragment
import com.calrelio.amp_library.utils.handlers.MusicUtil
import com.google.android.material.navigation.NavigationView
import com.onesignal.OneSignal
import io.paperdb.Paper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private var service: ServiceController<MusicService>? = null

    @Before
    fun setUp() {
        remoteConfig("app_type" to "open")
        Paper.book().destroy()
    }

    @After
    fun tearDown() {
        service?.destroy()
    }

    private fun MainActivity.current(): Fragment? = supportFragmentManager.findFragmentById(R.id.main_container)

    /**
     * The page of a tabbed screen, shown.
     */
    private fun Fragment.page(position: Int): Fragment {
        val pager = view!!.findViewById<ViewPager>(R.id.pager)!!
        pager.currentItem = position
        return (pager.adapter as PagerAdapter).getItem(position)
    }

    private fun Fragment.list() = view!!.findViewById<RecyclerView>(R.id.recycler_view)!!

    /**
     * The titles of the list's rows, once it has at least one.
     */
    private fun RecyclerView.titles(): List<String> {
        awaitOnMain { adapter?.itemCount?.takeIf { it > 0 } }
        return (0 until adapter!!.itemCount).map {
            scrollToPosition(it)
            awaitOnMain { findViewHolderForAdapterPosition(it) }.itemView.findViewById<TextView>(R.id.line_one)!!.text.toString()
        }
    }

    /**
     * Does what the system does with the service start the app asked for.
     */
    private fun startRequestedService() {
        service = Robolectric.buildService(MusicService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
                .create().startCommand(0, 1)
    }

    @Test
    fun eachSectionTheAppTypeAllowsOpens() {
        val online = listOf(MainTabsSCFragment::class.java, MarketFragment::class.java, OtherAppsFragment::class.java)
        val video = listOf(YTTabsFragment::class.java, MarketFragment::class.java, OtherAppsFragment::class.java)
        val offline = listOf(MarketFragment::class.java, OtherAppsFragment::class.java)
        val both = listOf(MainTabsSCFragment::class.java) + video
        for ((type, sections) in listOf("open" to both, "soundcloud" to online, "youtube" to video, "musicplayer" to offline)) {
            remoteConfig("app_type" to type)
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val menu = main.find<NavigationView>(R.id.navigation).menu
            assertEquals(type, sections.size, menu.size())
            for (i in 0 until menu.size()) {
                menu.performIdentifierAction(menu.getItem(i).itemId, 0)
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(type, sections[i], main.current()!!.javaClass)
                assertEquals(menu.getItem(i).title, main.supportActionBar!!.title)
            }
        }
        remoteConfig("app_type" to "open")
        Paper.book().write(MusicApplication.UPGRADED_KEY, true)
        val menu = Robolectric.buildActivity(MainActivity::class.java).setup().get().find<NavigationView>(R.id.navigation).menu
        assertEquals(listOf("Online", "Video", "More apps"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
    }

    @Test
    fun anArtistFoundBySearchShowsItsTracksAlbumsAndRelatedArtists() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val artists = (main.current() as MainTabsSCFragment).page(1)
        shadowOf(Looper.getMainLooper()).idle()
        // No artists are kept yet: retrying fetches them.
        artists.view!!.findViewById<android.view.View>(R.id.retrybtn)!!.performClick()
        awaitOnMain { artists.list().adapter?.itemCount?.takeIf { it > 0 } }

        artists.view!!.findViewById<SearchView>(R.id.searchViewQuery)!!.setQuery("nova", false)
        awaitOnMain { artists.list().adapter!!.itemCount.takeIf { it == 1 } }
        assertEquals(listOf("Nova Lane"), artists.list().titles())
        artists.list().clickItem(0)

        val page = awaitOnMain { main.current() as? ArtistsTabsSCFragment }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Paper Planes at Midnight", "Golden Static"), page.page(0).list().titles())
        assertEquals(listOf("Golden Static", "Paper Planes at Midnight"), page.page(1).list().titles())
        assertEquals(listOf("Midnight Paper"), page.page(2).list().titles())
        assertEquals(listOf("Nova Lane Picks"), page.page(3).list().titles())
        val related = HttpClient.getInstance().getRelatedArtist("2001").toBlocking().first().collection!!.map { if (it.full_name == "") it.username else it.full_name }
        assertEquals(related, page.page(4).list().titles())
    }

    @Test
    fun aGenreShowsItsHottestTracksAndATapPlaysOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val genres = (main.current() as MainTabsSCFragment).page(2)
        awaitOnMain { genres.list().adapter }
        genres.list().clickItem(0)

        val page = awaitOnMain { main.current() as? GenreTabsSCContainerFragment }
        assertEquals("Pop", page.genre!!.name)
        shadowOf(Looper.getMainLooper()).idle()
        val hottest = page.page(0).list()
        assertEquals(listOf("Paper Planes at Midnight", "Lagos Sunrise", "Satellite Heart", "Golden Static"), hottest.titles())

        hottest.clickItem(1)
        startRequestedService()
        assertEquals("Lagos Sunrise", MusicUtil.getSongName())
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals("Lagos Sunrise", main.find<TextView>(R.id.now_playing_title).text)
    }

    @Test
    fun anUpgradeLinkOpensTheStoreWhereAPurchaseStaysUnpaid() {
        val link = Uri.parse("https://amp.calrelio.example/link?link=" + Uri.encode("https://amp.calrelio.example/4/upgrade"))
        val intent = Intent(Intent.ACTION_VIEW, link).setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val store = awaitOnMain { main.current() as? MarketFragment }
        shadowOf(Looper.getMainLooper()).idle()
        val items = store.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        assertEquals(6, items.adapter!!.itemCount)

        items.clickItem(0)
        assertEquals(main.getString(R.string.iab_purchase_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(MusicApplication.isUpgraded())
    }

    @Test
    fun aPushOpensItsArtistOrItsLinkInTheBrowser() {
        OneSignal.deliverPush(JSONObject().put("type", "open_artist_detail_sc").put("push_artist_id", "2003")
                .put("push_artist_name", "MC Verse"), true)
        val main = startNext(MainActivity::class.java)
        val artist = awaitOnMain { main.current() as? ArtistsTabsSCFragment }
        assertEquals("2003", artist.getArtist()!!.singerId)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Concrete Garden", artist.page(0).list().titles().first())

        OneSignal.deliverPush(JSONObject().put("type", "external_url").put("url", "https://news.example/launch"), true)
        val browser = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://news.example/launch", browser.dataString)
    }
}

/*
 * Drives the video screens under Robolectric with remote app_type "youtube". It covers the video
 * section's tabs and spotlight charts, genre and artist video lists with ad rows, and the player
 * panel's controls: next, previous, seek, repeat, shuffle, full screen and fling. It also covers
 * the standalone video screen, shared video links and other list variants. setUp clears Paper and
 * the default preferences and steps shuffle and repeat back to mode 0. Expected ids are often
 * fetched through HttpClient itself, so they follow what the server returns. Helpers build the
 * main screen, open an artist's videos, and drive the controls by clicks, seek-bar callbacks and
 * looper time.
 */
package com.calrelio.amp_library.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.R
import com.calrelio.amp_library.TestServer
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.constants.SCConstants
import com.calrelio.amp_library.http.HttpClient
import com.calrelio.amp_library.model.aws.nosql.local.YtTopSongsCountries
import com.calrelio.amp_library.model.youtube.GetTracksResponse.Snippet
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem
import com.calrelio.amp_library.paper.models.YTTopCountryData
import com.calrelio.amp_library.ui.Screens.awaitOnMain
import com.calrelio.amp_library.ui.Screens.choose
import com.calrelio.amp_library.ui.Screens.clickItem
import com.calrelio.amp_library.ui.Screens.controls
import com.calrelio.amp_library.ui.Screens.current
import com.calrelio.amp_library.ui.Screens.find
import com.calrelio.amp_library.ui.Screens.inside
import com.calrelio.amp_library.ui.Screens.page
import com.calrelio.amp_library.ui.Screens.playing
import com.calrelio.amp_library.ui.Screens.remoteConfig
import com.calrelio.amp_library.ui.Screens.row
import com.calrelio.amp_library.ui.Screens.settleRequests
import com.calrelio.amp_library.ui.Screens.sharedLink
import com.calrelio.amp_library.ui.Screens.titles
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.activities.VideoYTActivity
import com.calrelio.amp_library.ui.activities.YoutubeFullScreenActivity
import com.calrelio.amp_library.ui.fragments.youtube.SearchYTFragment
import com.calrelio.amp_library.ui.fragments.youtube.YTPlayerControlsFragment
import com.calrelio.amp_library.utils.handlers.MenuUtil
import com.calrelio.amp_library.utils.handlers.MusicUtil
import com.calrelio.amp_library.utils.handlers.PlaylistUtil
import com.calrelio.amp_library.utils.handlers.YTPlayerUtils
import com.google.android.material.navigation.NavigationView
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.sun.net.httpserver.HttpServer
import io.paperdb.Paper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.util.ReflectionHelpers
import java.net.InetSocketAddress
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Resets app_type to "youtube"; other remote values a test changes must be put back by
        // that test.
        remoteConfig("app_type" to "youtube")
        Paper.book().destroy()
        // Clears tab orders, stored video data and other preferences from earlier tests.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        // Toggling and cycling are the only ways this code changes the modes, so each loop steps
        // until its mode reads 0.
        while (MusicUtil.getShuffleMode() != 0) MusicUtil.toggleShuffleMode()
        while (MusicUtil.getRepeatMode() != 0) MusicUtil.cycleRepeat()
    }

    @After
    fun tearDown() = settleRequests()

    /**
     * The main screen, on its first section: the video section.
     */
    private fun videoSection(): Pair<MainActivity, Fragment> {
        // With app_type "youtube", the first section shown is the video tabs.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return main to main.current()!!
    }

    private fun Fragment.pager() = view!!.findViewById<ViewPager>(R.id.pager)!!

    /**
     * Finds the page by its title; first() throws if no page has that title.
     */
    private fun Fragment.page(title: String): Fragment {
        val adapter = pager().adapter!!
        val position = (0 until adapter.count).first { adapter.getPageTitle(it) == title }
        pager().currentItem = position
        return (adapter as FragmentPagerAdapter).getItem(position)
    }

    private fun RecyclerView.clickTitled(title: String) = clickItem(titles().indexOf(title))

    /**
     * The same query through HttpClient, blocking on the first answer, gives the ids a list should
     * show.
     */
    private fun searchIds(query: String) =
            HttpClient.getInstance().getYoutubeTracksByQuery(query, "").toBlocking().first().items!!.map { it.id!!.videoId }

    /**
     * The list screen the main screen shows, once it holds videos.
     */
    private fun MainActivity.videoList(): List<String?> {
        // Waits for a video list to be current and then for it to hold videos; returns their ids
        // in order.
        val list = awaitOnMain { current() as? SearchYTFragment }
        return awaitOnMain { list.songsListPlayable.takeIf { it.isNotEmpty() } }.map { it.id }
    }

    /**
     * The videos of an artist, opened from the video section's Artists tab.
     */
    private fun artistVideos(name: String): Pair<MainActivity, SearchYTFragment> {
        val (main, tabs) = videoSection()
        val artists = tabs.page("Artists").view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        artists.clickTitled(name)
        main.videoList()
        return main to main.current() as SearchYTFragment
    }

    /**
     * Lists in the video fragments use id recyclerView, unlike the tab pages' recycler_view.
     */
    private fun Fragment.list() = view!!.findViewById<RecyclerView>(R.id.recyclerView)!!

    private fun YTPlayerControlsFragment.click(id: Int) {
        view!!.findViewById<View>(id)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Drags the seek bar to progress (of 1000), and waits for the player to get there.
     */
    private fun YTPlayerControlsFragment.seekTo(progress: Int): Int {
        val bar = view!!.findViewById<SeekBar>(R.id.seekbar)!!
        // The integer division drops the last digit of progress. For example, progress 305 becomes
        // 30 and targets 30% of the duration: with a duration of 200000 ms, that is 60000 ms.
        val target = player.durationMillis * (progress / 10) / 100
        // Fires the listener as a user drag would, with fromUser true.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, progress, true)
        // Waits until the player is 0 to 1000 ms past the target, then returns that position.
        return awaitOnMain { player.currentTimeMillis.takeIf { it - target in 0..1000 } }
    }

    private fun YTPlayerControlsFragment.playToTheEnd() {
        // Advances the clock by the time left plus 100 ms. For example, 180000 ms long at 60000 ms
        // means idling 120100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(player.durationMillis - player.currentTimeMillis + 100L))
    }

    private fun YTPlayerControlsFragment.queue() = page(CONSTANTS.Type.QUEUE).songsListPlayable.map { it.title() }

    private fun YoutubeSongStatsItem.title() = snippet!!.title!!

    @Test
    fun theTabsFollowTheSavedOrder() {
        // Stored orders put genres at 0, spotlight at 1 and artists at 2, which must become the
        // tab order.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("genres_order_online", 0)
                .putInt("spotlight_order_online", 1).putInt("artists_order_online", 2).commit()
        val adapter = videoSection().second.pager().adapter!!
        assertEquals(listOf("Genres", "Spotlight", "Artists"), (0 until adapter.count).map { adapter.getPageTitle(it) })
    }

    @Test
    fun theSpotlightShowsTheChartOfTheCountryOrElseTheGlobalOne() {
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // The SIM country picks which country's chart the spotlight shows.
        telephony.setSimCountryIso("de")
        // First run: the countries and then the chart come from the tables, the videos from the video API.
        val spotlight = videoSection().second.page("Spotlight")
        val chart = awaitOnMain { spotlight.childFragmentManager.findFragmentById(R.id.hottest_music) as? SearchYTFragment }
        val germany = listOf("Ex9Pa1Wc6Ru", "Gm5Qs8Od3Ki", "Nd8Xe4Gy5Lu", "Ys1Oj7Mz2Dw", "Pq4Hi6Ta9Ve", "Vb7Dm3Kw9Ja")
        // Waits for all six chart videos to load before comparing ids and order.
        awaitOnMain { chart.songsListPlayable.takeIf { it.size == germany.size } }
        assertEquals(germany, chart.songsListPlayable.map { it.id })
        val countries = spotlight.view!!.findViewById<View>(R.id.top_countries)!!.findViewById<RecyclerView>(R.id.listview)!!
        // The countries list in the spotlight shows five countries.
        assertEquals(5, countries.adapter!!.itemCount)
        // Lowercase "de" is stored under key "DE". Its picture must end up naming the first chart
        // video, and must equal that video's high thumbnail url.
        val stored = awaitOnMain { Paper.book().read<List<YtTopSongsCountries>>("yt_top_countries")!!.first { it.key == "DE" }.takeIf { it.picture!!.contains("Ex9Pa1Wc6Ru") } }
        assertEquals(chart.songsListPlayable[0].snippet!!.thumbnails!!.high!!.url, stored.picture)

        // For "fr" the spotlight falls back to the global chart of eight videos.
        telephony.setSimCountryIso("fr")
        val global = videoSection().second.page("Spotlight")
        val globalChart = awaitOnMain { global.childFragmentManager.findFragmentById(R.id.hottest_music) as? SearchYTFragment }
        assertEquals(listOf("Vb7Dm3Kw9Ja", "Nd8Xe4Gy5Lu", "Ar2Lg7Su5Nq", "Tt2Yh5Ls4Fo", "q3XkB9mVn1A", "Ex9Pa1Wc6Ru", "Ys1Oj7Mz2Dw", "Lw8eTz2Pq0c"),
                awaitOnMain { globalChart.songsListPlayable.takeIf { it.size == 8 } }.map { it.id })

        // Left before its background task runs, the spotlight has nothing to show, and doesn't fail.
        val held = mutableListOf<Runnable>()
        // AsyncTasks started while building the screen are held instead of run.
        ShadowPausedAsyncTask.overrideExecutor { held += it }
        val left = videoSection().first
        ShadowPausedAsyncTask.overrideExecutor(null)
        left.find<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.section_playlists, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // Runs the held tasks only after the playlists section has replaced the video section; the
        // test passes if nothing throws.
        held.forEach { it.run() }
    }

    @Test
    fun aGenreAndAnArtistOpenTheirVideosWithAnAdRowAfterTheSetNumber() {
        remoteConfig("show_native_banners_after" to "2")
        // The Artists page asks for its artists, and the table can't be reached yet.
        val endpoint = System.getProperty("dynamodb.endpoint")
        // Port 1 makes the table requests fail while the Artists page first asks for its artists.
        System.setProperty("dynamodb.endpoint", "http://127.0.0.1:1")
        val (main, tabs) = videoSection()
        val genres = tabs.page("Genres").view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        awaitOnMain { genres.adapter?.itemCount?.takeIf { it > 0 } }
        // Position 1 of the genres list is the "Rock" genre, whose search ids are expected.
        genres.clickItem(1)
        assertEquals(searchIds("Rock"), main.videoList())

        // The artists arrive while the genre's videos are open, as after the "youtube data" push.
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Waits up to 120000 ms for any value under "youtube_artists" while the endpoint can't be
        // reached.
        TestServer.awaitValue(120_000) { prefs.getString("youtube_artists", null) }
        System.setProperty("dynamodb.endpoint", endpoint)
        MusicApplication.fetchYouTubeData(app)
        // After the endpoint is restored and the data fetched again, waits for a value that starts
        // with "youtube_artists".
        TestServer.awaitValue { prefs.getString("youtube_artists", null)?.takeIf { it.startsWith("youtube_artists") } }
        main.onBackPressed()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val artists = tabs.page("Artists").view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        artists.clickTitled("Kira Sol")
        assertEquals(searchIds("Kira Sol"), main.videoList())
        // Four videos: an ad row after every two; the row after the first ad is the third video.
        val list = (main.current() as SearchYTFragment).list()
        assertEquals(6, list.adapter!!.itemCount)
        // With ads after every two videos, positions 0 and 1 are videos, 2 an ad, 3 and 4 videos,
        // 5 an ad.
        assertEquals(listOf(2, 5), (0 until 6).filter { list.adapter!!.getItemViewType(it) != 0 })
        // Position 3 is the row after the first ad, holding the third video, index 2.
        list.clickItem(3)
        assertEquals((main.current() as SearchYTFragment).songsListPlayable[2].title(), main.controls().playing())
        // Puts the server value at 8, since setUp resets only app_type.
        remoteConfig("show_native_banners_after" to "8")
    }

    @Test
    fun aTapPlaysInThePanelAndTheControlsChooseTheNextVideo() {
        val (main, list) = artistVideos("Kira Sol")
        val videos = list.songsListPlayable.map { it.title() }
        list.list().clickItem(0)
        val controls = main.controls()
        assertEquals(videos[0], controls.playing())
        controls.click(R.id.next)
        assertEquals(videos[1], controls.playing())
        // Two steps back from the second video reach the first and then wrap to the last.
        controls.click(R.id.prev)
        controls.click(R.id.prev)
        assertEquals(videos.last(), controls.playing())
        val half = controls.player.durationMillis / 2
        val real: YouTubePlayer = controls.player
        val seeks = mutableListOf<Thread>()
        // Delegates every call to the real player, only recording the thread each seekToMillis
        // runs on.
        controls.player = object : YouTubePlayer by real {
            override fun seekToMillis(ms: Int) = real.seekToMillis(ms.also { seeks += Thread.currentThread() })
        }
        // seekTo(500) targets half the duration, so the position reached must be within a second
        // past the half.
        assertTrue(controls.seekTo(500) - half in 0..1000)
        assertEquals(listOf(Thread.currentThread()), seeks.distinct()) // the seek runs on the main thread
        controls.player = real
        // Held, the bar stays where it is dragged while the video plays on.
        val bar = controls.view!!.findViewById<SeekBar>(R.id.seekbar)!!
        shadowOf(bar).onSeekBarChangeListener.onStartTrackingTouch(bar)
        shadowOf(Looper.getMainLooper()).idle()
        // While the bar is held, 100 ms of playback must leave the progress set here unchanged.
        bar.progress = 800
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(800, bar.progress)
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)

        // Repeat cycles through one video, the whole list, then off, one mode per click.
        controls.click(R.id.repeat) // the current video again
        controls.playToTheEnd()
        assertEquals(videos.last(), controls.playing())
        assertTrue(controls.player.currentTimeMillis < 1000)
        controls.click(R.id.repeat) // the whole list again
        controls.playToTheEnd()
        assertEquals(videos[0], controls.playing())
        controls.click(R.id.repeat) // off

        controls.click(R.id.shuffle)
        // Shuffle keeps the playing video first in the new queue.
        val shuffled = controls.queue()
        assertEquals(videos[0], shuffled[0])
        controls.click(R.id.next)
        assertEquals(shuffled[1], controls.playing())
        controls.playToTheEnd()
        assertEquals(shuffled[2], controls.playing())
        controls.click(R.id.shuffle)
        // Turning shuffle off restores the original order.
        assertEquals(videos, controls.queue())
        controls.click(R.id.next)
        // The next video in the original order after the one shuffle last played. For example, for
        // the last of four videos, (3 + 1) % 4 gives index 0.
        val shown = videos[(videos.indexOf(shuffled[2]) + 1) % videos.size]
        assertEquals(shown, controls.playing())

        // At the end of a video the next one loads at once: full screen opens that one, from its start.
        controls.playToTheEnd()
        controls.click(R.id.full_screen_btn)
        // Full screen is started for a result; its intent carries the video id and position.
        val fullScreen = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(list.songsListPlayable[(videos.indexOf(shown) + 1) % videos.size].id, fullScreen.getStringExtra("video_id"))
        assertTrue(fullScreen.getIntExtra("duration", -1) < 1000)

        // Flung to the left, the panel closes and the video stops.
        val player = main.find<View>(R.id.video_player)
        // Three events at 0, 20 and 40 ms move from x 300 to 40: a 260 px fling to the left.
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 40f).forEachIndexed { i, (action, x) ->
            player.dispatchTouchEvent(MotionEvent.obtain(0, 20L * i, action, x, 100f, 0))
        }
        assertEquals(View.GONE, main.find<View>(R.id.video_panel).visibility)
        assertFalse(controls.player.isPlaying)
    }

    @Test
    fun thePlayerComesBackWithItsViewAndTheStepsKeepToTheList() {
        val (main, list) = artistVideos("Kira Sol")
        list.list().clickItem(0)
        main.controls().playing()
        // The player's view goes and comes back, as from the back stack: the video shows in it again.
        val player = main.yTPlayerFragment!!
        // Detaching and attaching destroys and recreates the player fragment's view.
        main.supportFragmentManager.beginTransaction().detach(player).commitNow()
        main.supportFragmentManager.beginTransaction().attach(player).commitNow()
        // The YouTubePlayerView inside the new view must be the same view object as the inner
        // player fragment's view.
        assertSame(inside(player.view!!, YouTubePlayerView::class.java)!!, player.playerFragment!!.view)

        // Repeating the list, a step back from the first video wraps to the last; a shuffle list made
        // anew plays the video at the position.
        val videos = list.songsListPlayable
        // A YTPlayerUtils with no player, fed the list, checks the stepping rules apart from the
        // screen.
        val steps = YTPlayerUtils(null as YouTubePlayer?).apply { songsItems = videos }
        while (MusicUtil.getRepeatMode() != 2) MusicUtil.cycleRepeat()
        // Two steps of -1 give size - 1 and then size - 2. With four videos, that is 3 then 2.
        assertEquals(videos.size - 1, steps.autoPlayTrackPos(-1, false))
        assertEquals(videos.size - 2, steps.autoPlayTrackPos(-1, false))
        MusicUtil.toggleShuffleMode()
        steps.currentSongPos = 2
        // With shuffle on and the current position at 2, the video chosen for position 2 must be
        // videos[2].
        assertEquals(videos[2], steps.nextTrackToPlay(2, true))
    }

    @Test
    @Config(qualifiers = "h800dp") // room below the player for the rows of its pages
    fun fullScreenGoesOnFromThePositionAndReturnsItsOwn() {
        val (main, list) = artistVideos("Pulsewave")
        list.list().clickItem(1)
        val controls = main.controls()
        controls.playing()
        // Seeks to 30% of the second video, then plays 10 ms more before reading the position.
        controls.seekTo(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        val shown = controls.player.currentTimeMillis

        controls.click(R.id.full_screen_btn)
        val request = shadowOf(main).nextStartedActivityForResult
        val position = request.intent.getIntExtra("duration", 0)
        // The position sent to full screen may lag the shown one by up to 10 ms.
        assertTrue(shown - position in 0..10)
        val fullScreen = Robolectric.buildActivity(YoutubeFullScreenActivity::class.java, request.intent).setup().get()
        awaitOnMain { fullScreen.mPlayer?.takeIf { it.isPlaying } }
        // Five seconds of full-screen playback, then back returns a result with the position
        // reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        fullScreen.onBackPressed()
        val result = shadowOf(fullScreen).resultIntent
        val reached = result.getIntExtra("duration", 0)
        // The position reached must be 0 to 1000 ms past the start position plus 5000.
        assertTrue(reached - (position + 5000) in 0..1000)

        // Delivers the result to the main screen, which must play the same video from within 700
        // ms of that position.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result)
        assertEquals(list.songsListPlayable[1].title(), controls.playing())
        assertTrue(controls.player.currentTimeMillis - reached in 0..700)

        // A tap in the queue, the player's first page, plays that video; the queue keeps its videos.
        val videos = list.songsListPlayable.map { it.title() }
        controls.page(CONSTANTS.Type.QUEUE).list().clickItem(0)
        assertEquals(videos[0], controls.playing())
        assertEquals(videos, controls.queue())

        // The player's second page: the videos related to the one playing; a tap plays one first in the queue.
        val related = controls.page(CONSTANTS.Type.RELATEDVIDEOSEARCH)
        // The expected related ids are those of the second video, the one played before full
        // screen.
        val relatedIds = HttpClient.getInstance().getYoutubeRelatedTracksByVideo(list.songsListPlayable[1].id!!).toBlocking().first().items!!.map { it.id!!.videoId }
        assertEquals(relatedIds, awaitOnMain { related.songsListPlayable.takeIf { it.isNotEmpty() } }.map { it.id })
        // Shows the related page so its rows are laid out before one is tapped.
        controls.view!!.findViewById<ViewPager>(R.id.pager)!!.currentItem = 1
        related.list().clickItem(0)
        assertEquals(related.songsListPlayable[0].title(), controls.playing())
        // The tapped related video is put before the existing queue, which keeps its order.
        assertEquals(listOf(related.songsListPlayable[0].title()) + videos, controls.queue())
    }

    @Test
    fun aFavouriteIsKeptAndShownInTheSpotlight() {
        val (main, list) = artistVideos("Blue Hour Trio")
        shadowOf(main).clickMenuItem(R.id.action_favourite)
        // Favouriting the artist is stored in Paper under the video favourites-artists key.
        awaitOnMain { Paper.book().read<List<*>>("favorites_artists_youtube")?.takeIf { it.isNotEmpty() } }
        list.list().clickItem(1)
        val controls = main.controls()
        val title = controls.playing()
        controls.click(R.id.fav_btn)
        assertTrue(PlaylistUtil.isFavoriteSongYoutube(list.songsListPlayable[1]))

        main.onBackPressed()
        // Opening the video section again rebuilds the spotlight with the new favourites.
        main.find<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.section_video, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val spotlight = main.current()!!.page("Spotlight")
        fun section(id: Int) = spotlight.view!!.findViewById<View>(id)!!.findViewById<RecyclerView>(R.id.listview)!!
        assertEquals(listOf("Blue Hour Trio"), section(R.id.fav_artists).titles())
        assertEquals(listOf(title), section(R.id.for_you).titles())
        section(R.id.for_you).clickItem(0)
        assertEquals(title, controls.playing())

        // Past the suggested number, "more" opens the whole list of favourites.
        (1..SCConstants.SUGGESTED_MAX_SONGS).forEach {
            PlaylistUtil.setInPlaylistYoutube(PlaylistUtil.FAVORITES_YOUTUBE, YoutubeSongStatsItem("fav$it", Snippet("Favourite $it")), true)
        }
        main.find<NavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.section_video, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val again = main.current()!!.page("Spotlight")
        awaitOnMain { again.view!!.findViewById<View>(R.id.for_you)!!.findViewById<View>(R.id.more)!!.takeIf { it.visibility == View.VISIBLE } }.performClick()
        assertEquals(SCConstants.SUGGESTED_MAX_SONGS + 1, main.videoList().size)
    }

    @Test
    fun theVideoScreenAndASharedVideoLinkPlayWhatTheServerReturns() {
        val video = Robolectric.buildActivity(VideoYTActivity::class.java, Intent(app, VideoYTActivity::class.java).putExtra("video_id", "Ar2Lg7Su5Nq"))
                .setup().get()
        // The standalone video screen holds its controls under the tag "CONTROL_FRAGMENT".
        val controls = awaitOnMain { video.supportFragmentManager.findFragmentByTag("CONTROL_FRAGMENT") as? YTPlayerControlsFragment }
        assertEquals("Ayo Rivers - Lagos Sunrise (Official Video)", controls.playing())
        // Below API 26 there is no picture-in-picture: back closes the screen.
        val sdk = Build.VERSION.SDK_INT
        // Lowers SDK_INT to API 25 for this back press only; finally restores the real value even
        // if back throws.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        try { video.onBackPressed() } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk) }
        assertTrue(video.isFinishing)

        val link = sharedLink("https://amp.calrelio.example/5/Gm5Qs8Od3Ki")
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, link).setClass(app, MainActivity::class.java))
                .setup().get()
        assertEquals("Pulsewave - Subway Lights", main.controls().playing())
    }

    @Test
    fun theRelatedChartAndPlaylistListsShowWhatTheyAreGiven() {
        // Opened with a video, the related list asks for the videos related to it.
        val (main, found) = artistVideos("Kira Sol")
        val id = found.songsListPlayable[0].id!!
        val related = SearchYTFragment.newInstance("Related", id, true, true, false)
        // Swapping in the related list makes it current; it loads the videos related to the first
        // video.
        main.swapFragments(related, true, SearchYTFragment.TAG)
        val relatedIds = HttpClient.getInstance().getYoutubeRelatedTracksByVideo(id).toBlocking().first().items!!.map { it.id!!.videoId }
        assertEquals(relatedIds, awaitOnMain { related.songsListPlayable.takeIf { it.isNotEmpty() } }.map { it.id })

        // A chart video the server no longer has is left out; the rest are asked for once.
        Paper.book().write(MusicUtil.YT_TOP_SONGS + "ZZ", YTTopCountryData(arrayListOf("Ex9Pa1Wc6Ru", "gone", "Gm5Qs8Od3Ki", "Nd8Xe4Gy5Lu")))
        main.swapFragments(SearchYTFragment.newInstance("", YtTopSongsCountries("ZZ", "Zed"), true), true, SearchYTFragment.TAG)
        // The country's stored list must keep the three known ids in order and drop the unknown
        // one.
        assertEquals(listOf("Ex9Pa1Wc6Ru", "Gm5Qs8Od3Ki", "Nd8Xe4Gy5Lu"),
                awaitOnMain { MusicUtil.getYtSongsByCountry("ZZ").youtubeSongStatsItems.takeIf { it.isNotEmpty() } }.map { it.id })

        // A video removed from a playlist's list: a tap on the row below it plays that row's video.
        val videos = ArrayList(found.songsListPlayable)
        val playlist = SearchYTFragment.newInstance(CONSTANTS.Type.PLAYLIST, "Mine", videos, -1, false, false, true)
        main.swapFragments(playlist, true, SearchYTFragment.TAG)
        shadowOf(Looper.getMainLooper()).idle()
        playlist.list().row(0).findViewById<View>(R.id.btn_overflow)!!.performClick()
        choose(MenuUtil.REMOVE_FROM_PLAYLIST_YOUTUBE)
        // After the first row is removed, row 0 holds the former second video, videos[1].
        playlist.list().clickItem(0)
        assertEquals(videos[1].title(), main.controls().playing())

        // The video API refuses the statistics (quota exceeded): the list stops loading.
        val quota = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Paths ending in /search get one item with the first video's id. Every other path gets a
        // 403 with an error body.
        quota.createContext("/") { ex ->
            val search = ex.requestURI.path.endsWith("/search")
            val body = (if (search) """{"items":[{"id":{"videoId":"$id"}}]}""" else """{"error":{"code":403}}""").toByteArray()
            ex.sendResponseHeaders(if (search) 200 else 403, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        quota.start()
        val url = System.getProperty("youtube.api.url")
        val client = HttpClient::class.java.getDeclaredField("instance").apply { isAccessible = true }
        System.setProperty("youtube.api.url", "http://127.0.0.1:${quota.address.port}/")
        // Clears HttpClient's instance field so the next getInstance is created with the changed
        // url.
        client.set(null, null)
        try {
            val refused = SearchYTFragment.newInstance("Related", id, true, true, false)
            main.swapFragments(refused, true, SearchYTFragment.TAG)
            // The list must end its loading, hiding the progress bar, when the statistics are
            // refused.
            awaitOnMain { refused.progressBar?.takeIf { it.visibility == View.GONE } }
        } finally {
            // Restores the url, clears the instance again so later calls use it, and stops the
            // local server.
            System.setProperty("youtube.api.url", url)
            client.set(null, null)
            quota.stop(0)
        }
    }
}

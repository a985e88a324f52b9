/*
 * Builds the left menu from the sections that sections() allows and swaps the fragment in the main
 * container for each section, and for each artist, genre, mood or playlist opened from one. Tracks
 * play through MusicUtil and MusicService: onStart binds, and a one-second ticker refreshes the
 * now-playing bar while the screen is resumed. Each new track the ticker sees counts towards the
 * interstitial and the review prompt. Videos play in a separate panel whose player and controls
 * fragments are made for the first video and reused after that. Intents are read for push extras,
 * shortcut actions and dynamic links, and billing fills the store items.
 */
package com.calrelio.amp_library.ui.activities

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.constants.CONSTANTS.NOTIFICATION_TYPES
import com.calrelio.amp_library.constants.Config
import com.calrelio.amp_library.data.SCData
import com.calrelio.amp_library.firebase.RemoteConfig.RemoteConfigIds
import com.calrelio.amp_library.firebase.getStringFB
import com.calrelio.amp_library.http.HttpClient
import com.calrelio.amp_library.model.MGenre
import com.calrelio.amp_library.model.Playlist
import com.calrelio.amp_library.model.Moods.MoodsData
import com.calrelio.amp_library.model.Singers.SingersInfo
import com.calrelio.amp_library.model.StoreItem
import com.calrelio.amp_library.model.aws.nosql.local.YoutubeArtistsData
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline
import com.calrelio.amp_library.model.youtube.GetTracksResponse.GetYoutubeTracksStatsResponse
import com.calrelio.amp_library.model.youtube.GetTracksResponse.YoutubeSongStatsItem
import com.calrelio.amp_library.paper.models.playlists.PlaylistObject
import com.calrelio.amp_library.playback.MusicService
import com.calrelio.amp_library.ui.dialogs.showColorDialog
import com.calrelio.amp_library.ui.dialogs.showTabsDialog
import com.calrelio.amp_library.ui.fragments.app.MarketFragment
import com.calrelio.amp_library.ui.fragments.app.OtherAppsFragment
import com.calrelio.amp_library.ui.fragments.app.PlaylistsFragment
import com.calrelio.amp_library.ui.fragments.local.DetailViewFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.ArtistsSCFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.ArtistsTabsSCFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.GenreSCCategroyFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.GenreTabsSCContainerFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.MainTabsSCFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.SongsSCFragment
import com.calrelio.amp_library.ui.fragments.youtube.ArtistsYTFragment
import com.calrelio.amp_library.ui.fragments.youtube.SearchYTFragment
import com.calrelio.amp_library.ui.fragments.youtube.YTPlayerControlsFragment
import com.calrelio.amp_library.ui.fragments.youtube.YTPlayerFragment
import com.calrelio.amp_library.ui.fragments.youtube.YTTabsFragment
import com.calrelio.amp_library.utils.ResumingServiceManager
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.calrelio.amp_library.utils.handlers.MusicUtil
import com.calrelio.amp_library.utils.handlers.ThemeUtils
import com.calrelio.amp_library.utils.isAdLimited
import com.calrelio.amp_library.utils.isShowGoogleAd
import com.calrelio.amp_library.utils.logAdClicked
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.wang.avi.AVLoadingIndicatorView
import io.paperdb.Paper
import kotlin.math.abs
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.schedulers.Schedulers

/**
 * The main screen: the sections the app type allows (in the left menu), the now-playing bar bound
 * to MusicService, and what arrives with its intents (push extras and shared links). It also runs
 * the store's billing, the ad consent, the interstitial after a number of plays and the rate
 * prompt.
 */
class MainActivity : BaseActivity(), ArtistsSCFragment.ArtistClickListener,
        GenreSCCategroyFragment.GenreOnlineClickListener, PlaylistsFragment.PlaylistClickListener, BillingProcessor.IBillingHandler,
        ArtistsYTFragment.ArtistYoutubeClickListener, SearchYTFragment.YoutubeTrackListener {

    /**
     * Set only by requestConsent's buttons and read by loadInterstitial, so only ad requests made
     * after the answer follow it.
     */
    var isAuthorizedPersonalizedAds = false

    /**
     * True while an artist opened from a search is being shown.
     */
    var isSearchInProcess = false
        private set

    /**
     * True while the video panel covers the screen.
     */
    val isPanelExpanded
        get() = findViewById<View>(R.id.video_panel).visibility == View.VISIBLE

    private lateinit var toolbar: Toolbar
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var navigation: NavigationView
    private lateinit var serviceManager: ResumingServiceManager
    private lateinit var billingProcessor: BillingProcessor
    /**
     * lazy, so the ad object is built on first use, which happens in onCreate.
     */
    private val interstitialAd by lazy { InterstitialAd(this) }
    private val handler = Handler(Looper.getMainLooper())
    private var bound = false
    /**
     * Holds the "position:name" key of the last track counted, so each track counts once however
     * many ticks see it.
     */
    private var lastTrack: String? = null

    private val serviceConnection = object : ServiceConnection {
        // bound is set from bindToService's result, not here.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) = updateTrackInfo()

        override fun onServiceDisconnected(name: ComponentName?) {
            // Cleared so that the next bindToService binds again.
            bound = false
        }
    }

    /**
     * Follows the playing track, which the service moves on by itself.
     */
    private val ticker = object : Runnable {
        override fun run() {
            updateTrackInfo()
            // Posts itself again every 1000 ms. onResume starts it and onPause removes it, so it
            // runs only while the screen is resumed.
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView, so the views inflate with it.
        ThemeUtils.setTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawer_layout)
        navigation = findViewById(R.id.navigation)
        ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_menu, R.string.close_menu).syncState()
        navigation.setNavigationItemSelectedListener {
            showSection(it.itemId)
            drawerLayout.closeDrawers()
            // Returning true marks the item as selected.
            true
        }
        findViewById<View>(R.id.now_playing_toggle).setOnClickListener { togglePlayback() }
        closeVideoPanelOnFling()
        serviceManager = ResumingServiceManager(lifecycle)

        // A value that is not a whole number leaves interstitialAfter as it was.
        getStringFB(RemoteConfigIds.SHOW_INTERSTITIAL_AFTER).toIntOrNull()?.let { CONSTANTS.ADS_DATA.interstitialAfter = it }
        checkForConsent(this)
        billingProcessor = BillingProcessor(this, getString(R.string.billing_license_key), this)
        // initialize leads to onBillingInitialized, which writes the store items.
        billingProcessor.initialize()
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial))
        interstitialAd.setAdListener(object : AdListener() {
            override fun onAdClicked() = logAdClicked(CONSTANTS.ADS_PROVIDER.GOOGLE)

            // An interstitial shows once, so a new one is loaded each time one closes.
            override fun onAdClosed() = loadInterstitial()
        })
        loadInterstitial()

        addSections()
        // This runs only on a fresh start: after recreation, the fragment manager restores the
        // shown fragment, and the launch intent has already been read.
        if (savedInstanceState == null) {
            // sections() always holds playlists and more apps, so firstOrNull is never null here.
            sections().firstOrNull()?.let { showSection(it) }
            handleIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Bound here in onStart and unbound in onStop.
        bindToService()
    }

    override fun onResume() {
        super.onResume()
        handler.post(ticker)
    }

    override fun onPause() {
        handler.removeCallbacks(ticker)
        super.onPause()
    }

    override fun onStop() {
        // Unbinds only when bound; bound is cleared either way.
        if (bound) MusicUtil.unbindFromService(this, serviceConnection)
        bound = false
        super.onStop()
    }

    override fun onDestroy() {
        billingProcessor.release()
        super.onDestroy()
    }

    override fun screenName() = "MainActivity"

    // ---- Sections ----

    private fun sections() = listOfNotNull(
            R.id.section_online.takeIf { MusicApplication.isSoundCloudEnable() },
            R.id.section_video.takeIf { MusicApplication.isYouTubeEnable() },
            R.id.section_playlists,
            R.id.section_store.takeIf { !MusicApplication.isUpgraded() },
            R.id.section_more_apps)

    private fun addSections() {
        val titles = mapOf(R.id.section_online to R.string.online, R.id.section_video to R.string.video_nav_title,
                R.id.section_playlists to R.string.playlists_title, R.id.section_store to R.string.store,
                R.id.section_more_apps to R.string.more_apps)
        // The menu is cleared first, so calling this again after a purchase rebuilds it from
        // scratch.
        navigation.menu.clear()
        // order is the index in sections(), so the menu keeps that order. Every id sections()
        // returns has a title, so getValue does not throw. Making items checkable lets
        // setCheckedItem mark the section shown.
        sections().forEachIndexed { order, id -> navigation.menu.add(Menu.NONE, id, order, titles.getValue(id)).isCheckable = true }
    }

    /**
     * Detail pages give null, which leaves the marked section as it is.
     */
    private fun sectionOf(fragment: Fragment) = when (fragment) {
        is MainTabsSCFragment -> R.id.section_online
        is YTTabsFragment -> R.id.section_video
        is PlaylistsFragment -> R.id.section_playlists
        is MarketFragment -> R.id.section_store
        is OtherAppsFragment -> R.id.section_more_apps
        else -> null
    }

    private fun showSection(id: Int) {
        // Any other id, more apps included, opens the other-apps page.
        val fragment = when (id) {
            R.id.section_online -> MainTabsSCFragment.newInstance()
            R.id.section_video -> YTTabsFragment.newInstance()
            R.id.section_playlists -> PlaylistsFragment.newInstance(getString(R.string.playlists_title))
            R.id.section_store -> MarketFragment.newInstance(getString(R.string.store))
            else -> OtherAppsFragment.newInstance()
        }
        // A null name with INCLUSIVE pops the whole back stack, so a section starts with no detail
        // page under it.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // The title comes from the menu item; an id not in the menu leaves a null title.
        supportActionBar?.title = navigation.menu.findItem(id)?.title
        navigation.setCheckedItem(id)
        // The section is the root and is not added to the back stack; its tag is the menu id as
        // text.
        swapFragments(fragment, false, id.toString())
    }

    private fun currentFragment() = supportFragmentManager.findFragmentById(R.id.main_container)

    /**
     * Lets a fragment set the toolbar title.
     */
    fun onSectionAttached(title: String) {
        supportActionBar?.title = title
    }

    /**
     * Marks the menu item of the section the fragment belongs to; other fragments mark nothing.
     */
    fun setLeftMenuItem(fragment: Fragment) {
        sectionOf(fragment)?.let { navigation.setCheckedItem(it) }
    }

    fun swapFragments(fragment: Fragment, addToBackStack: Boolean, tag: String) {
        // replace removes what the container holds. commitAllowingStateLoss lets the commit run
        // even after the state is saved, in which case it may be lost on restore.
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commitAllowingStateLoss()
    }

    fun swapFragmentsAdd(fragment: Fragment, addToBackStack: Boolean, tag: String) {
        // add keeps the current fragment under the new one.
        val transaction = supportFragmentManager.beginTransaction().add(R.id.main_container, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commitAllowingStateLoss()
    }

    /**
     * The toolbar in the primary colour at this opacity; raised is its shadow.
     */
    fun setActionBarAlpha(alpha: Float, raised: Boolean) {
        toolbar.background = ColorDrawable(ColorUtil.adjustAlpha(ColorUtil.getPrimaryColor(), alpha))
        // Elevation is the toolbar_elevation dimension when raised, and 0 otherwise.
        toolbar.elevation = if (raised) resources.getDimension(R.dimen.toolbar_elevation) else 0f
    }

    fun showToolbar() {
        toolbar.visibility = View.VISIBLE
    }

    // ---- Opening artists, genres, moods and playlists ----

    override fun onItemClicked(artist: SingersInfo, addToManager: Boolean) {
        // isSearchInProcess follows addToManager, which push handling passes as false.
        isSearchInProcess = addToManager
        swapFragments(ArtistsTabsSCFragment.newInstance(artist), true, ArtistsTabsSCFragment.TAG)
    }

    override fun onItemClicked(genre: MGenre?, transitionView: View, type: String?) {
        // genre!! throws if the listener passes null.
        swapFragments(GenreTabsSCContainerFragment.newInstance(genre!!, type), true, GenreTabsSCContainerFragment.TAG)
    }

    /**
     * A YouTube genre opens a search by the genre's name.
     */
    override fun onItemClicked(genre: MGenre) =
            swapFragments(SearchYTFragment.newInstanceG(genre.name, genre, false, false), true, SearchYTFragment.TAG)

    override fun onItemClicked(artist: YoutubeArtistsData) =
            swapFragments(SearchYTFragment.newInstance(artist.singerName, artist, false, false), true, SearchYTFragment.TAG)

    fun onItemClicked(moods: MoodsData) {
        swapFragments(SongsSCFragment.newInstance(moods), true, SongsSCFragment.TAG)
    }

    /**
     * Plays the online playlist from the position.
     */
    override fun onItemClicked(position: Int, playlist: PlaylistObject, hidePlayCounts: Boolean, type: Int) =
            playOnline(playlist.songOnlines, position)

    /**
     * Plays the online tracks from the position, binding to the service once it has them.
     */
    fun playOnline(songs: List<SongOnline>, position: Int) {
        // bindToService does nothing when already bound, so this callback is harmless on every
        // play.
        MusicUtil.playAllOnline(this, songs, position, Action0 { bindToService() }, false)
        // The bar updates now rather than at the next tick.
        updateTrackInfo()
    }

    /**
     * Plays the playlist of videos in the video panel.
     */
    override fun onItemClicked(playlist: PlaylistObject) = playYoutubeSongs(playlist.youtubeSongs, 0, CONSTANTS.Type.PLAYLIST)

    /**
     * Opens the device playlist's songs.
     */
    override fun onItemClicked(playlist: Playlist) {
        swapFragments(DetailViewFragment.newInstance(playlist), true, "DetailViewFragment")
    }

    // ---- Pushes and shared links ----

    private fun handleIntent(intent: Intent) {
        val type = intent.getStringExtra(CONSTANTS.PUSH_TYPE_KEY)
        // The extra is removed after reading, so handling this same Intent object again does not
        // repeat the push.
        intent.removeExtra(CONSTANTS.PUSH_TYPE_KEY)
        when (type) {
            NOTIFICATION_TYPES.ARTISIT_DETAIL_SC -> intent.getStringExtra(CONSTANTS.PUSH_ARTIST_ID)?.let {
                // A push needs an artist id; the name may be null, and the other fields are empty.
                onItemClicked(SingersInfo(it, intent.getStringExtra(CONSTANTS.PUSH_ARTIST_NAME), "", "", ""), false)
            }
            NOTIFICATION_TYPES.PLAYLIST_DETAIL_SC -> intent.getStringExtra(CONSTANTS.PUSH_PLAYLIST_ID)?.let {
                onItemClicked(MoodsData(it, intent.getStringExtra(CONSTANTS.PUSH_PLAYLIST_NAME)))
            }
            NOTIFICATION_TYPES.PLAY_SONG_ID -> intent.getStringExtra(CONSTANTS.PUSH_SONG_ID)?.let { callServiceForSong(it) }
            // Acted on only while the online tabs page is shown; otherwise these two types do
            // nothing.
            NOTIFICATION_TYPES.UPDATE_SOUNDCLOUD_ARTISTS, NOTIFICATION_TYPES.UPDATE_SOUNDCLOUD_MOODS ->
                (currentFragment() as? MainTabsSCFragment)?.moveToFragment(type)
        }
        // Shortcut actions are read separately from any push type, so one intent may carry both.
        when (intent.action) {
            "io.musistream.shortcuts.PLAYLIST" -> (intent.getSerializableExtra("playlist") as? Playlist)?.let { onItemClicked(it) }
            "io.musistream.shortcuts.FOLDERS" -> showSection(R.id.section_playlists)
        }
        // Every handled intent is checked for a dynamic link; the listener is tied to this
        // activity's lifecycle.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(this, HandleInviteLinksListener(this))
    }

    fun callServiceForSong(id: String) {
        // The now-playing bar shows a loading indicator while the track is fetched.
        startAnim()
        // The request runs on the IO scheduler, and its result is delivered on the main thread.
        HttpClient.getInstance().getTrack(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(CallServiceForSongObserver(this))
    }

    /**
     * Plays a shared video.
     */
    fun callServiceYouTubeStats(id: String) {
        HttpClient.getInstance().getYoutubeTracksStatisticsFullByQuery(id).enqueue(object : Callback<GetYoutubeTracksStatsResponse> {
            override fun onResponse(call: Call<GetYoutubeTracksStatsResponse>, response: Response<GetYoutubeTracksStatsResponse>) {
                // A missing body or an empty list plays nothing.
                response.body()?.items?.takeIf { it.isNotEmpty() }?.let { playYoutubeSongs(it, 0, CONSTANTS.Type.SEARCH) }
            }

            override fun onFailure(call: Call<GetYoutubeTracksStatsResponse>, t: Throwable) =
                    Toast.makeText(this@MainActivity, R.string.connection_unavailable, Toast.LENGTH_SHORT).show()
        })
    }

    // ---- The video panel ----

    val yTPlayerFragment: YTPlayerFragment?
        get() = supportFragmentManager.findFragmentById(R.id.video_player) as YTPlayerFragment?

    private val videoControls: YTPlayerControlsFragment?
        get() = supportFragmentManager.findFragmentById(R.id.video_controls) as YTPlayerControlsFragment?

    fun playYoutubeSongs(items: List<YoutubeSongStatsItem>, pos: Int, type: Int) = onItemClick(pos, items, false, 0, type, false)

    /**
     * Opens the video panel on the video at position of items: the first time with a new player,
     * later through the controls.
     */
    override fun onItemClick(position: Int, items: List<YoutubeSongStatsItem>, clickedOnCurrentSong: Boolean, currentDuration: Int,
                             type: Int, autoPlay: Boolean) {
        // The panel is shown first. If controls are present they take the video; otherwise both
        // fragments are made with a copy of items, the position and false.
        findViewById<View>(R.id.video_panel).visibility = View.VISIBLE
        videoControls?.onItemClick(position, items, clickedOnCurrentSong, currentDuration, type, autoPlay)
                ?: supportFragmentManager.beginTransaction()
                        .replace(R.id.video_player, YTPlayerFragment.newInstance())
                        .replace(R.id.video_controls, YTPlayerControlsFragment.newInstance(ArrayList(items), position, false))
                        .commitAllowingStateLoss()
    }

    /**
     * Flung to the left, the panel closes and the video stops.
     */
    private fun closeVideoPanelOnFling() {
        val detector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // Claiming onDown is needed for GestureDetector to follow the gesture through to
            // onFling.
            override fun onDown(e: MotionEvent) = true

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // The fling must go left and be more sideways than up or down: velocityX -1200
                // with velocityY 300 closes the panel, while -200 with 900 does not.
                if (velocityX < 0 && abs(velocityX) > abs(velocityY)) closeVideoPanel()
                return true
            }
        })
        // onTouchEvent's result is returned, so the player view consumes the touches the detector
        // handles.
        findViewById<View>(R.id.video_player).setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }

    private fun closeVideoPanel() {
        // The video is paused before hiding, so it stops rather than playing unseen.
        videoControls?.player?.pause()
        findViewById<View>(R.id.video_panel).visibility = View.GONE
        // A new listener is made each time; its callback runs later on the main thread.
        DraggablePanelListener(this).onClosedToLeft()
    }

    /**
     * Back closes an open panel before it leaves any page.
     */
    override fun onBackPressed() = if (isPanelExpanded) closeVideoPanel() else super.onBackPressed()

    /**
     * Back from the full-screen player: the panel's player goes on from where it stopped there.
     * Back from the search screen with a video tapped: the panel plays it, the videos found as its queue.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == YOUTUBE_FULL_SCREEN && resultCode == RESULT_OK && data != null) {
            // A missing "duration" extra resumes from 0.
            videoControls?.resumePlayer(data.getIntExtra("duration", 0))
        } else if (requestCode == SEARCH_VIDEO && resultCode == RESULT_OK && data != null) {
            // The "youtubeSongs" extra must be present; !! throws otherwise.
            playYoutubeSongs(data.getParcelableArrayListExtra("youtubeSongs")!!, data.getIntExtra("pos", 0), CONSTANTS.Type.SEARCH)
        }
    }

    // ---- The now-playing bar ----

    fun bindToService() {
        // Returns at once when already bound.
        if (bound) return
        // The service is started, then bound in the callback; bound is whatever bindToService
        // reports.
        serviceManager.startService(this, Intent(this, MusicService::class.java)) {
            bound = MusicUtil.bindToService(this, serviceConnection)
        }
    }

    fun updateTrackInfo() {
        val name = MusicUtil.getSongName()
        // The bar hides while no track name is known.
        findViewById<View>(R.id.now_playing).visibility = if (name == null) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.now_playing_title).text = name
        findViewById<TextView>(R.id.now_playing_artist).text = MusicUtil.getAlbumArtistName()
        findViewById<ImageButton>(R.id.now_playing_toggle).setImageResource(
                if (MusicUtil.isPlaying()) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
        // For example, with "2:Song", ticks that keep seeing it count nothing more, while a new
        // track, or the same name at another position, counts once.
        val track = "${MusicUtil.getQueuePosition()}:$name"
        if (name != null && track != lastTrack) {
            lastTrack = track
            countPlays()
        }
    }

    private fun togglePlayback() {
        // Without a scheduler, fromCallable runs on this thread; errors go to
        // HandlePlaybackRequestErrorHandler.
        Observable.fromCallable { startService(Intent(this, MusicService::class.java).setAction(MusicService.ACTION_TOGGLE_PAUSE)) }
                .subscribe({ updateTrackInfo() }, HandlePlaybackRequestErrorHandler)
    }

    private fun startAnim() {
        findViewById<View>(R.id.now_playing).visibility = View.VISIBLE
        findViewById<AVLoadingIndicatorView>(R.id.avi).smoothToShow()
    }

    fun stopAnim() {
        findViewById<AVLoadingIndicatorView>(R.id.avi).smoothToHide()
    }

    // ---- Ads and the rate prompt, after a number of plays (MultiPlayer counts them) ----

    private fun countPlays() {
        val plays = Paper.book().read<Number>(CONSTANTS.ADS_DATA.numberPlays, 0)!!.toInt()
        // The counter is reset only when an interstitial was shown; otherwise it stays and is
        // tried again at the next track. With interstitialAfter 5, for example, 5 plays and no ad
        // loaded leave the count at 5.
        if (plays >= CONSTANTS.ADS_DATA.interstitialAfter && showInterstitial()) {
            Paper.book().write(CONSTANTS.ADS_DATA.numberPlays, 0)
        }
        val playsForRate = Paper.book().read<Number>(CONSTANTS.ADS_DATA.numberPlaysForRate, 0)!!.toInt()
        // A LAUNCHES_TO_RATE that is not a whole number gives Int.MAX_VALUE, so the prompt never
        // comes.
        if (playsForRate >= (getStringFB(RemoteConfigIds.LAUNCHES_TO_RATE).toIntOrNull() ?: Int.MAX_VALUE)) {
            // The count is reset before asking, so a failed prompt waits for another full count.
            Paper.book().write(CONSTANTS.ADS_DATA.numberPlaysForRate, 0)
            askForReview()
        }
    }

    /**
     * Shows the loaded interstitial where the ad settings allow it; upgraded users see none.
     */
    private fun showInterstitial(): Boolean {
        // Any one of the five checks stops the ad, upgraded users first; an ad not yet loaded is
        // skipped rather than waited for.
        if (MusicApplication.isUpgraded() || !getStringFB(RemoteConfigIds.SHOW_INTERSTITIAL).toBoolean() ||
                !isShowGoogleAd() || isAdLimited(CONSTANTS.ADS_PROVIDER.GOOGLE) || !interstitialAd.isLoaded) return false
        interstitialAd.show()
        return true
    }

    private fun loadInterstitial() {
        val request = AdRequest.Builder()
        // Without consent, the request carries "npa" set to "1", which asks AdMob for
        // non-personalized ads.
        if (!isAuthorizedPersonalizedAds) request.addNetworkExtrasBundle(AdMobAdapter::class.java, Bundle().apply { putString("npa", "1") })
        interstitialAd.loadAd(request.build())
    }

    private fun askForReview() {
        val manager = ReviewManagerFactory.create(this)
        // If requesting the review flow fails, no prompt is shown.
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                manager.launchReviewFlow(this, request.result)
                        .addOnCompleteListener(AskForReviewCompleteListener)
                        .addOnFailureListener(AskForReviewFailureListener)
            }
        }
    }

    /**
     * The consent form: the user's answer decides whether ads may be personalized.
     */
    fun requestConsent() {
        // Closing the dialog loads an ad with the choice; if it is dismissed without a button, the
        // previous value stays.
        AlertDialog.Builder(this).setMessage(R.string.consent_message)
                .setPositiveButton(R.string.consent_personalized) { _, _ -> isAuthorizedPersonalizedAds = true }
                .setNegativeButton(R.string.consent_non_personalized) { _, _ -> isAuthorizedPersonalizedAds = false }
                .setOnDismissListener { loadInterstitial() }
                .show()
    }

    // ---- The store ----

    fun purchaseUpgrade(activity: FragmentActivity, item: StoreItem) {
        // S_PREMIUM is a one-time purchase; every other product is a subscription.
        if (item.productId == Config.S_PREMIUM) billingProcessor.purchase(activity, item.productId)
        else billingProcessor.subscribe(activity, item.productId)
    }

    /**
     * Lists every product of Config in the store, at the store's prices.
     */
    override fun onBillingInitialized() {
        val products = listOf(Config.S_PREMIUM to R.string.period_lifetime, Config.S_PREMIUM_SUBS_WEEKLY to R.string.period_week,
                Config.S_PREMIUM_SUBS_MONTHLY to R.string.period_month, Config.S_PREMIUM_SUBS_THREE_MONTH to R.string.period_three_months,
                Config.S_PREMIUM_SUBS_SIX_MONTH to R.string.period_six_months, Config.S_PREMIUM_SUBS_YEAR to R.string.period_year)
        // Six items are written in the listed order; the price is null when the store has no
        // listing for an id.
        Paper.book().write("store_items", ArrayList(products.map { (id, period) ->
            StoreItem(getString(period), billingProcessor.getPurchaseListingDetails(id)?.priceText, id)
        }))
    }

    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // The upgraded flag is stored, then the menu is rebuilt and the first section shown;
        // sections() is never empty.
        Paper.book().write(MusicApplication.UPGRADED_KEY, true)
        Toast.makeText(this, R.string.upgraded, Toast.LENGTH_LONG).show()
        addSections()
        showSection(sections().first())
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        // Any billing error, whether from a purchase or not, shows the same toast.
        Toast.makeText(this, R.string.iab_purchase_failed, Toast.LENGTH_LONG).show()
    }

    override fun onPurchaseHistoryRestored() {}

    // ---- The menu: favourites, the online tabs and the theme colours ----

    /**
     * The Paper key of the favourites the page shown belongs to, and its item.
     */
    private fun favourite(): Pair<String, Any>? = when (val fragment = currentFragment()) {
        is ArtistsTabsSCFragment -> "favorites_artists" to fragment.getArtist()!!
        is GenreTabsSCContainerFragment -> SCData.FAVOURTE_GENRE_ONLINE_CATEGROY to fragment.genre!!
        is SongsSCFragment -> fragment.mood?.let { "FAVOURTE_MOODS_DATA" to it }
        is SearchYTFragment -> fragment.youtubeArtist?.let { "favorites_artists_youtube" to it }
                ?: fragment.getmGenre()?.let { "favorites_genre_youtube" to it }
        else -> null
    }

    /**
     * Favourites match by id where the type has one, so two SingersInfo with the same singerId and
     * different names are one favourite.
     */
    private fun sameItem(a: Any, b: Any) = when {
        a is SingersInfo && b is SingersInfo -> a.singerId == b.singerId
        a is MoodsData && b is MoodsData -> a.playlistId == b.playlistId
        a is YoutubeArtistsData && b is YoutubeArtistsData -> a.singerName == b.singerName
        else -> a == b
    }

    /**
     * Never null, because the empty list is the default.
     */
    private fun favourites(key: String) = Paper.book().read(key, ArrayList<Any>())!!

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.action_favourite)
        val favourite = favourite()
        item.isVisible = favourite != null
        // The tabs item shows only when isSoundCloudEnable is true.
        menu.findItem(R.id.action_tabs).isVisible = MusicApplication.isSoundCloudEnable()
        if (favourite != null) {
            // The checked state is read off the main thread and set when it arrives, after the
            // menu is already shown.
            Observable.fromCallable { favourites(favourite.first).any { sameItem(it, favourite.second) } }
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ item.isChecked = it }, OnPrepareOptionsMenuError)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_favourite -> favourite()?.let { (key, value) ->
                Observable.fromCallable {
                    val list = favourites(key)
                    // This toggles the favourite: removeAll returns true when it removed a match,
                    // and otherwise the item is added. invalidateOptionsMenu then reruns
                    // onPrepareOptionsMenu to update the check.
                    if (!list.removeAll { sameItem(it, value) }) list.add(value)
                    Paper.book().write(key, list)
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ invalidateOptionsMenu() }, OnOptionsItemSelectedError)
            }
            // The result comes back in onActivityResult under SEARCH_VIDEO.
            R.id.action_search -> startActivityForResult(Intent(this, SearchActivity::class.java), SEARCH_VIDEO)
            // The dialog's callback reopens the online section, but only while that page is shown.
            R.id.action_tabs -> showTabsDialog(this) { if (currentFragment() is MainTabsSCFragment) showSection(R.id.section_online) }
            R.id.action_primary_color -> showColorDialog(this, ColorUtil.PRIMARY_COLOR)
            R.id.action_accent_color -> showColorDialog(this, ColorUtil.ACCENT_COLOR)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {
        /**
         * Request codes for startActivityForResult, kept distinct so onActivityResult can tell the
         * results apart.
         */
        var YOUTUBE_FULL_SCREEN = 7
        const val SEARCH_VIDEO = 8
    }
}

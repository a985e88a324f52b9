/*
 * Shows a grid of SoundCloud artists in a mode picked by the "type" argument: a shuffled default
 * list from Paper storage, the stored favorites, related artists fetched for one artist id, or
 * search results. onCreateView inflates the layout once and keeps it across view recreations, then
 * intilization wires the views, a preference listener and the arguments before either the
 * related-artist request or setAdapters fills artistList. artistList is the one list the adapter
 * shows, so every load clears and refills it in place and then notifies the adapter. Search text
 * flows from the SearchView through a debounced Rx pipeline into processSearch, which cancels
 * pending search requests before starting a new one. Offline, empty and no-result states swap the
 * grid for empty_layout with matching text and illustration.
 */
package com.calrelio.amp_library.ui.fragments.soundcloud

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.constants.SCConstants
import com.calrelio.amp_library.firebase.RemoteConfig.RemoteConfigIds
import com.calrelio.amp_library.http.HttpClient
import com.calrelio.amp_library.model.Singers.SingersInfo
import com.calrelio.amp_library.model.soundcloud.GetRelatedArtistsCollectionResponse
import com.calrelio.amp_library.model.soundcloud.GetSCArtistsCollectionResponse
import com.calrelio.amp_library.model.soundcloud.GetUserByID.GetUserByIDResponse
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.adapters.soundcloud.ArtistsSCAdapter
import com.calrelio.amp_library.ui.fragments.app.BaseFragment
import com.calrelio.amp_library.ui.recyclerview.GridDividerDecoration
import com.calrelio.amp_library.utils.AnalyticsManagerIns
import com.calrelio.amp_library.utils.RxSearchObservable
import com.calrelio.amp_library.utils.handlers.ActionBarUtil
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.calrelio.amp_library.utils.handlers.ThemeUtils
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import com.wang.avi.AVLoadingIndicatorView

import io.paperdb.Paper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * The hosting context must implement ArtistClickListener, because onAttach casts it to that
 * interface and item clicks are forwarded there.
 */
class ArtistsSCFragment : BaseFragment(), ArtistsSCAdapter.ItemListener {

    /**
     * Read from remote config in intilization and passed to the adapter when it is created.
     */
    private var spaceBwAds: Int = 0

    /**
     * The adapter keeps a reference to this exact list, so loads clear and refill it instead of
     * assigning a new list.
     */
    private var artistList: MutableList<SingersInfo>? = null
    /**
     * Shuffled copy of the stored "artists" list, which setDefaultArtists copies back into
     * artistList when the search text is cleared.
     */
    private var artistDefaultList: MutableList<SingersInfo>? = null
    private var artistsSCAdapter: ArtistsSCAdapter? = null
    /**
     * Holds only search requests; processSearch clears it before each new query, and onDestroy
     * clears and unsubscribes it.
     */
    private var subscription: CompositeSubscription? = CompositeSubscription()
    private var mPrefs: SharedPreferences? = null
    private var mSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    /**
     * Keeps the inflated root after onDestroyView so the next onCreateView returns the same tree
     * instead of building it again.
     */
    internal var view: View? = null
    var search_appbar: AppBarLayout? = null
    lateinit var dummyToolbarView: View
    private var clearText: ImageView? = null
    /**
     * Replaced by the "type" argument in intilization before onCreateView chooses how to load
     * data.
     */
    var type = CONSTANTS.Type.ARTIST
    private var artistId: String? = null
    private var screenTitle: String? = ""
    private var disposable: Disposable? = null
    lateinit var progressBar: AVLoadingIndicatorView
    private var artistClickListener: ArtistClickListener? = null

    var empty_layout: View? = null
    var recycler_view: FastScrollRecyclerView? = null
    private var dummyToolbar: Toolbar? = null
    private var dummyStatusBar: FrameLayout? = null


    var progress_view: View? = null
    var etSearch: SearchView? = null

    private var height: Int = 0
    private var inSearchMode: Boolean = false
    private var clearListAfterSuccesfulSearch: Boolean = false
    /**
     * Non-null once installed, which keeps setSearchView from adding a second padding listener.
     */
    private var paddingListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * The retry button shows the loader and calls MusicApplication.fetchSoundCloudDataArtists with
     * true; the grid reloads when the "artists" preference changes, through the listener
     * registered in intilization.
     */
    private fun addEvents() {
        themeUIComponents()
        if (empty_layout != null) {
            val retryBtn = empty_layout!!.findViewById<Button>(R.id.retrybtn)
            if (retryBtn != null) {
                retryBtn.setOnClickListener {
                    startAnim()
                    MusicApplication.fetchSoundCloudDataArtists(activity, true)
                }
            }
        }
    }

    /**
     * Runs only for RELATED_ARTIST screens, where artistId was read from the arguments. The
     * request runs on the io scheduler and delivers on the main thread, and matches are appended
     * to artistList, which starts empty for each new view.
     */
    private fun callServiceForRelatedArtist() {
        if (AppUtils.isOnline(false)) {
            startAnim()
            HttpClient.getInstance().getRelatedArtist(artistId!!).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<GetRelatedArtistsCollectionResponse> {
                        override fun onCompleted() {

                        }

                        override fun onError(e: Throwable?) {
                            if (isAdded) stopAnim()
                            showEmptyLayout(CONSTANTS.EMPTY_STATES.EMPTY_LIST)
                        }

                        override fun onNext(response: GetRelatedArtistsCollectionResponse?) {
                            // The response can arrive after the fragment is detached, when views
                            // and resources can no longer be used, so it is dropped.
                            if (!isAdded) return
                            stopAnim()

                            val responseList: List<GetUserByIDResponse>?
                            if (response?.collection?.size!! > 0) {
                                responseList = response.collection

                                for (listValue in responseList!!) {
                                    val singerData = SingersInfo()
                                    // An empty full_name falls back to username; for example
                                    // full_name "" with username "dj" gives the name "dj".
                                    singerData.singerName = if (listValue.full_name.equals("")) listValue.username else listValue.full_name
                                    singerData.picture = listValue.avatar_url
                                    // singerId is stored as the decimal text of id.toInt().
                                    singerData.singerId = listValue.id.toInt().toString()
                                    singerData.followers = listValue.followers_count
                                    singerData.permalink_url = listValue.permalink_url

                                    artistList?.add(singerData)
                                }

                                if (artistList!!.size == 0) showEmptyLayout(CONSTANTS.EMPTY_STATES.EMPTY_LIST) else setAdapters()
                            } else {
                                showEmptyLayout(CONSTANTS.EMPTY_STATES.EMPTY_LIST)
                            }
                        }
                    })
        } else if (isAdded) {
            stopAnim()
            showEmptyLayout(CONSTANTS.EMPTY_STATES.NO_INTERNET)
        }
    }

    /**
     * Fetches the first page ("0") of artists matching the query. The request goes into
     * subscription, so a newer query can cancel it through processSearch. Each call logs one
     * analytics event.
     */
    private fun callServiceSearchArtists(query: String) {
        if (AppUtils.isOnline(false)) {
            startAnim()

            AnalyticsManagerIns.logButtonClick("Artist Searches", SCConstants.EVENT_SOUNDCLOUD_SONG)

            subscription?.add(HttpClient.getInstance().getSoundCloudArtists(query, "0").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<GetSCArtistsCollectionResponse> {
                        override fun onCompleted() {
                        }

                        override fun onError(e: Throwable?) {
                            if (isAdded) stopAnim()
                            showEmptyLayout(CONSTANTS.EMPTY_STATES.NO_RESULTS_SEARCH)
                        }

                        override fun onNext(response: GetSCArtistsCollectionResponse?) {
                            if (!isAdded) return
                            stopAnim()

                            val responseList: List<GetUserByIDResponse>?

                            if (response?.collection?.size!! > 0) {
                                // On a non-empty answer the shown list is replaced in place; on an
                                // empty one artistList keeps its old contents behind the empty
                                // layout.
                                artistList?.clear()
                                inSearchMode = true
                                clearListAfterSuccesfulSearch = false
                                responseList = response.collection

                                for (listValue: GetUserByIDResponse in responseList!!) {
                                    val singerData = SingersInfo()
                                    singerData.singerName = if (listValue.full_name.equals("")) listValue.username else listValue.full_name
                                    singerData.picture = listValue.avatar_url
                                    singerData.singerId = listValue.id.toInt().toString()
                                    singerData.followers = listValue.followers_count
                                    singerData.permalink_url = listValue.permalink_url

                                    artistList?.add(singerData)
                                }
                                setAdapter()
                                // Scrolls back to the first row so new results are not shown from
                                // the old scroll position.
                                recycler_view?.smoothScrollToPosition(0)
                            } else {
                                showEmptyLayout(CONSTANTS.EMPTY_STATES.NO_RESULTS_SEARCH)
                            }
                        }
                    }))
        } else if (isAdded) {
            stopAnim()
            showEmptyLayout(CONSTANTS.EMPTY_STATES.NO_INTERNET)
        }
    }

    private fun hideSearchView() {
        search_appbar?.visibility = View.GONE
    }

    /**
     * The search bar is made visible before the text observer is subscribed.
     */
    private fun initializeSearch() {
        setSearchVisibilityEnable()
        observerSearchView()
    }

    /**
     * Must run before onCreateView branches on type, because type and screenTitle are read from
     * the arguments here. The recycler view is set up before any load can reach setAdapter.
     */
    private fun intilization(view: View) {
        search_appbar = view.findViewById(R.id.search_appbar)
        empty_layout = view.findViewById(R.id.empty_layout)
        (empty_layout?.findViewById(R.id.empty_text) as TextView).setText(R.string.no_info_found)
        recycler_view = view.findViewById(R.id.recycler_view)
        progress_view = view.findViewById(R.id.progress_view)
        etSearch = view.findViewById(R.id.searchViewQuery)
        progressBar = progress_view!!.findViewById(R.id.avi)
        setUpRecycleView()

        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // Theme keys re-theme the screen; the "artists" key reloads the grid through setAdapters.
        mSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            when (key) {
                "pref_theme_highlight_color", "pref_theme_accent_color", "pref_theme_white_accent" -> themeUIComponents()
                "artists" -> {
                    setAdapters()
                }
            }
        }
        // Unregistered in onDestroy, not onDestroyView, because the retained view and its listener
        // outlive a single view lifecycle.
        mPrefs!!.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)
        dummyToolbarView = view.findViewById(R.id.dummyToolbarCont)
        dummyToolbar = view.findViewById(R.id.dummyToolbar)
        dummyStatusBar = view.findViewById(R.id.dummyStatusBar)

        if (arguments != null) {
            type = arguments!!.getInt("type")
            screenTitle = arguments!!.getString(ARG_PAGE_TITLE)
        }

        if (type == CONSTANTS.Type.FAV_LIST) {
            dummyToolbarView.visibility = View.VISIBLE
            themeToolbar()
            setScreenName()
        } else if (type == CONSTANTS.Type.RELATED_ARTIST) {
            artistId = arguments!!.getString("artistId")
        }

        // The remote value must be an integer string, since parseInt throws for anything else.
        spaceBwAds = Integer.parseInt(FirebaseRemoteConfig.getInstance().getString(RemoteConfigIds.GRID_BANNERS_AFTER))
    }

    // Searches for artists listed in the remote filter are not allowed
    private fun isSearchAllowed(search: String): Boolean {
        // The query is compared whole with each comma-separated entry after lowercasing both,
        // without trimming. With a filter of "abc,Def", the query "def" is blocked, "de" is
        // allowed, and an entry " def" would not match "def".
        val filterArtists = FirebaseRemoteConfig.getInstance().getString(RemoteConfigIds.FILTER_ARTISTS)
        val filterArray = filterArtists.split(",")
        val filterArtist = search.toLowerCase()

        for (filter in filterArray) {
            val filters = filter.toLowerCase()
            if (filters == filterArtist)
                return false
        }
        return true
    }

    /**
     * Returns true only when a network search was started. An empty or null query restores the
     * default list instead.
     */
    private fun processSearch(query: String?): Boolean {
        // An earlier search still under way is dropped, so its answer can't replace this query's.
        subscription?.clear()

        if (query != null && query.isNotEmpty()) {
            return if (isSearchAllowed(query)) {
                callServiceSearchArtists(query)
                true
            } else {
                // A blocked query is shown as having no results, with the current query in the
                // message.
                stopAnim()
                showEmptyLayout(CONSTANTS.EMPTY_STATES.NO_RESULTS_SEARCH)
                false
            }
        } else {
            setDefaultArtists()
        }
        return false
    }

    /**
     * Creates the adapter once, bound to artistList, and later only notifies it. Nothing happens
     * while the fragment has no activity. On success the empty layout is hidden and the grid and
     * loader state are reset.
     */
    private fun setAdapter() {
        activity?.let {
            if (artistsSCAdapter == null) {
                artistsSCAdapter = ArtistsSCAdapter(it, artistList, this, spaceBwAds, type)
                recycler_view?.itemAnimator = DefaultItemAnimator()
                recycler_view?.adapter = artistsSCAdapter
            } else {
                artistsSCAdapter?.notifyDataSetChanged()
            }
            hideEmptyLayout()
            showListView()
        }
    }

    /**
     * FAV_LIST reloads favorites from "favorites_artists". Other types except RELATED_ARTIST
     * reshuffle the stored "artists" list and copy it in through setDefaultArtists, which already
     * calls setAdapter; the later setAdapter then only notifies. RELATED_ARTIST keeps the list it
     * fetched.
     */
    private fun setAdapters() {
        if (type == CONSTANTS.Type.FAV_LIST) {
            artistList?.let {
                val favArtists = Paper.book().read("favorites_artists", ArrayList<SingersInfo>())
                it.clear()
                it.addAll(favArtists)
            }
        } else if (type != CONSTANTS.Type.RELATED_ARTIST) {
            artistDefaultList = Paper.book().read("artists", ArrayList<SingersInfo>())
            // The order is shuffled again on every call, so each reload shows a new order.
            Collections.shuffle(artistDefaultList!!)
            setDefaultArtists()
        }

        setSearchView()

        if (artistList != null && artistList!!.size > 0) {
            setAdapter()
        } else {
            // With nothing to show on a non-favorites screen, the retry button appears and the
            // search bar is hidden.
            if (type != CONSTANTS.Type.FAV_LIST) {
                showEmptyLayout(CONSTANTS.EMPTY_STATES.NO_RESULTS)
                hideSearchView()
            } else {
                showEmptyLayout(CONSTANTS.EMPTY_STATES.NO_FAV)
            }
        }
    }

    /**
     * Copies instead of sharing, so clearing artistList for a search leaves artistDefaultList
     * intact.
     */
    private fun setDefaultArtists() {
        artistList?.clear()
        if (artistDefaultList != null) {
            artistList?.addAll(artistDefaultList!!)
        }
        setAdapter()
    }

    /**
     * Only favorites screens set the activity's section title from the page title argument.
     */
    private fun setScreenName() {
        if (type == CONSTANTS.Type.FAV_LIST) {
            val title = screenTitle
            if (title != null)
                (context as MainActivity).onSectionAttached(title)
        }
    }

    private fun setSearchView() {
        // Only LIST screens get the search bar. Other types get a 5 px top padding that is
        // reapplied on every layout pass because the listener, added once, is never removed.
        if (type == CONSTANTS.Type.LIST) {
            initializeSearch()
        } else if (paddingListener == null) {
            recycler_view?.let {
                val vto = it.viewTreeObserver
                paddingListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        if (recycler_view != null)
                            // Keeps the left, right and bottom padding and sets only the top to 5
                            // px.
                            recycler_view!!.setPadding(recycler_view!!.paddingLeft, 5, recycler_view!!.paddingRight, recycler_view!!.paddingBottom)
                    }
                }
                vto?.addOnGlobalLayoutListener(paddingListener)
            }
        }
    }

    private fun setSearchVisibilityEnable() {
        search_appbar?.visibility = View.VISIBLE
    }

    /**
     * The grid uses CONSTANTS.numberOfItemsPerRowInGenrePlaylist columns, fast-scroll colors
     * follow the accent color, and up to 50 views of view type 0 are kept for reuse.
     */
    private fun setUpRecycleView() {
        val manager = GridLayoutManager(activity, CONSTANTS.numberOfItemsPerRowInGenrePlaylist)
        recycler_view!!.setThumbColor(ColorUtil.getAccentColor())
        recycler_view!!.setPopupBgColor(ColorUtil.getAccentColor())
        recycler_view!!.setPopupTextColor(ColorUtil.getAccentColorSensitiveTextColor(context))
        recycler_view?.layoutManager = manager
        recycler_view?.setHasFixedSize(true)
        recycler_view?.addItemDecoration(GridDividerDecoration(null, CONSTANTS.spacingInItemsGenrePlaylist, true))
        recycler_view?.recycledViewPool?.setMaxRecycledViews(0, 50)
    }

    /**
     * The parameter is the empty-state code and shadows the type field. Branches set only some
     * texts, so values from an earlier call stay; for example NO_RESULTS only reveals the retry
     * button. The grid becomes INVISIBLE, keeping its layout space.
     */
    private fun showEmptyLayout(type: Int) {
        if (activity != null) {
            if (type == CONSTANTS.EMPTY_STATES.NO_FAV) {
                (empty_layout!!.findViewById(R.id.empty_text) as TextView).setText(R.string.no_fav_artists)
                (empty_layout!!.findViewById(R.id.empty_text_subheading) as TextView).setText(R.string.no_fav_artists_subheading)
                (empty_layout!!.findViewById(R.id.empty_text_subheading) as TextView).visibility = View.VISIBLE

                val imageView = empty_layout!!.findViewById(R.id.icon) as ImageView
                imageView.setImageDrawable(AppCompatResources.getDrawable(activity!!, R.drawable.no_fav_artist_illustration))
            } else if (type == CONSTANTS.EMPTY_STATES.NO_INTERNET) {
                (empty_layout!!.findViewById(R.id.empty_text) as TextView).setText(R.string.connection_unavailable)
                val imageView = empty_layout!!.findViewById(R.id.icon) as ImageView
                imageView.setImageDrawable(AppCompatResources.getDrawable(activity!!, R.drawable.no_internet_illustration))
            } else if (type == CONSTANTS.EMPTY_STATES.EMPTY_LIST) {
                (empty_layout!!.findViewById(R.id.empty_text) as TextView).setText(R.string.no_fav_artists)
                val imageView = empty_layout!!.findViewById(R.id.icon) as ImageView
                imageView.setImageDrawable(AppCompatResources.getDrawable(activity!!, R.drawable.no_fav_artist_illustration))
            } else if (type == CONSTANTS.EMPTY_STATES.NO_RESULTS) {
                empty_layout?.findViewById<Button>(R.id.retrybtn)?.visibility = View.VISIBLE
            } else if (type == CONSTANTS.EMPTY_STATES.NO_RESULTS_SEARCH) {
                // Fills the no_result_found string with the SearchView's current query.
                empty_layout?.findViewById<TextView>(R.id.empty_text)?.text = resources.getString(R.string.no_result_found, etSearch?.query)
            }
            recycler_view?.visibility = View.INVISIBLE
            empty_layout?.visibility = View.VISIBLE
        }
    }

    /**
     * On KitKat and above the placeholder status bar is sized to the system status bar height;
     * below that it is hidden. Both placeholders take the primary colors.
     */
    private fun themeToolbar() {
        val statusBarParams: AppBarLayout.LayoutParams
        if (AppUtils.hasKitKat()) {
            val statusBarHeight = ActionBarUtil.getStatusBarHeight(activity!!).toInt()
            statusBarParams = AppBarLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight)
            dummyStatusBar!!.layoutParams = statusBarParams
        } else {
            dummyStatusBar!!.visibility = View.GONE
        }

        dummyToolbar!!.setBackgroundColor(ColorUtil.getPrimaryColor())
        setColorStatusBar(dummyStatusBar, 1.0f, ColorUtil.getPrimaryColorDark(this.activity), true)
    }

    /**
     * Theme types 1 and 4 get bg_dark, 2 and 5 get bg_black, and all others get bg_light. It also
     * sets the action bar alpha to 1 and themes the recycler view.
     */
    private fun themeUIComponents() {
        if (view != null) {
            when (ThemeUtils.getThemeType(activity)) {
                1, 4 -> view!!.setBackgroundColor(resources.getColor(R.color.bg_dark))
                2, 5 -> view!!.setBackgroundColor(resources.getColor(R.color.bg_black))
                else -> view!!.setBackgroundColor(resources.getColor(R.color.bg_light))
            }
        }

        (activity as MainActivity).setActionBarAlpha(1f, true)
        ThemeUtils.themeRecyclerView(recycler_view)
    }

    fun hideEmptyLayout() {
        empty_layout?.visibility = View.GONE
    }

    /**
     * Text is taken 300 ms after typing stops and passes only if empty or at least two characters
     * long. It is then lowercased and trimmed, and repeats are dropped. Typing "a" does nothing,
     * "ab" searches, and clearing the field sends "" to restore the defaults. The length check
     * runs before trimming, so " a" passes and becomes "a".
     */
    fun observerSearchView() {
        disposable = RxSearchObservable.fromView(etSearch, this.activity)
                .debounce(300, TimeUnit.MILLISECONDS)
                .filter { text -> text.isEmpty() || text.length >= 2 }
                .map { text -> text.toLowerCase().trim() }
                .distinctUntilChanged()
                .switchMap { query -> Observable.just(query) }
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe {
                    processSearch(it)
                }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement ArtistClickListener.
        artistClickListener = context as ArtistClickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("NewApi")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // First creation builds the lists and view and loads data. Favorites are loaded in
        // onResume instead.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_artists_sc, container, false)
            artistList = ArrayList()
            artistDefaultList = ArrayList()
            intilization(view!!)
            addEvents()
            if (type == CONSTANTS.Type.RELATED_ARTIST) {
                callServiceForRelatedArtist()
            } else if (type != CONSTANTS.Type.FAV_LIST) {
                setAdapters()
            }
        } else if (type == CONSTANTS.Type.LIST) {
            // The search subscription ended with the last view, so the returning view subscribes again.
            observerSearchView()
        }
        return view
    }

    /**
     * Both the preference listener and the search requests stay live until the fragment itself is
     * destroyed.
     */
    override fun onDestroy() {
        mPrefs?.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)
        if (subscription != null) {
            subscription?.clear()
            subscription?.unsubscribe()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (view != null) {
            // The retained view is removed from its old parent so the next onCreateView can attach
            // it to a new container. The search text subscription is disposed here and renewed in
            // onCreateView.
            val parent = view!!.parent as ViewGroup?
            parent?.removeView(view)
        }
        disposable?.dispose()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Hides the keyboard, then hands the artist to the host with addToManager false and logs one
     * analytics event.
     */
    override fun onItemClick(v: View, artist: SingersInfo) {
        AppUtils.hideKeyboard(activity)
        artistClickListener!!.onItemClicked(artist, false)
        AnalyticsManagerIns.logButtonClick("ArtistsView", SCConstants.EVENT_SOUNDCLOUD_SONG)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Favorites reload on every resume, so changes made elsewhere appear when the user returns.
     * The title is set again each time.
     */
    override fun onResume() {
        super.onResume()
        if (type == CONSTANTS.Type.FAV_LIST) {
            setAdapters()
        }
        setScreenName()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun screenName(): String {
        return ArtistsSCFragment.TAG
    }

    fun showListView() {
        recycler_view!!.visibility = View.VISIBLE
        stopAnim()
    }

    /**
     * Showing the loader also hides the empty layout, so the two never appear together.
     */
    internal fun startAnim() {
        progressBar.smoothToShow()
        progressBar.setIndicatorColor(ColorUtil.getAccentColor())
        progressBar.visibility = View.VISIBLE
        progress_view!!.visibility = View.VISIBLE
        hideEmptyLayout()
    }

    internal fun stopAnim() {
        progressBar.smoothToHide()
        progressBar.visibility = View.GONE
        progress_view!!.visibility = View.GONE
    }

    /**
     * Implemented by the host context; receives the tapped artist and an addToManager flag.
     */
    interface ArtistClickListener {
        fun onItemClicked(artist: SingersInfo, addToManager: Boolean)
    }

    companion object {

        /**
         * Also returned by screenName.
         */
        val TAG: String = "ArtistsSCFragment"
        private val ARG_PAGE_TITLE = "page_title"

        /**
         * Builds a fragment that carries a type and a page title in its arguments.
         */
        fun newInstance(type: Int, screenName: String): ArtistsSCFragment {
            val args = Bundle()
            val fragment = ArtistsSCFragment()
            args.putInt("type", type)
            args.putString(ARG_PAGE_TITLE, screenName)
            fragment.arguments = args
            return fragment
        }

        /**
         * Adds the artistId read for RELATED_ARTIST screens, which callServiceForRelatedArtist
         * requires.
         */
        fun newInstance(artistId: String, type: Int, screenName: String): ArtistsSCFragment {
            val args = Bundle()
            val fragment = ArtistsSCFragment()
            args.putInt("type", type)
            args.putString("artistId", artistId)
            args.putString(ARG_PAGE_TITLE, screenName)
            fragment.arguments = args
            return fragment
        }
    }
}

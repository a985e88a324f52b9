/*
 * Shows the results of an online track search, or the online play queue when the fragment is
 * created with queued set, inside a host that gets popular-search taps and scroll events through
 * two listener interfaces. onCreateView builds the view once and wires the adapter, and
 * populateScreen then shows either the popular-search chips or the queue. searchWithText starts
 * each query. It clears the shared songsList and the pre-filter counter, and the paging in
 * processServiceCalling and callService then appends filtered pages. Three views share the screen:
 * the popular-search container, the results list and the empty layout. The show and hide helpers
 * switch them so that mostly one is visible.
 */
package com.calrelio.amp_library.ui.fragments.soundcloud

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.PopupMenu
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.constants.SCConstants
import com.calrelio.amp_library.format.PrefixHighlighter
import com.calrelio.amp_library.http.HttpClient
import com.calrelio.amp_library.model.Singers.SingersInfo
import com.calrelio.amp_library.model.soundcloud.GetSCTracksCollectionResponse
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.activities.SearchActivity
import com.calrelio.amp_library.ui.adapters.soundcloud.PopularSearchesAdapter
import com.calrelio.amp_library.ui.adapters.soundcloud.SongsOnlineAdapter
import com.calrelio.amp_library.ui.fragments.app.BaseFragment
import com.calrelio.amp_library.ui.recyclerview.SimpleDividerItemDecoration
import com.calrelio.amp_library.utils.AnalyticsManagerIns
import com.calrelio.amp_library.utils.WrapContentLinearLayoutManager
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.calrelio.amp_library.utils.handlers.MenuUtil
import com.calrelio.amp_library.utils.handlers.MusicUtil
import com.calrelio.amp_library.utils.handlers.ThemeUtils
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import com.wang.avi.AVLoadingIndicatorView
import okhttp3.ResponseBody
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.schedulers.Schedulers

/**
 * Acts as the listener for both adapters. Song rows call onItemClick(v, position) and
 * onOverflowClick, and popular-search chips call onItemClick(text).
 */
class SearchSCFragment : BaseFragment(), SongsOnlineAdapter.SongOnlineListener, PopularSearchesAdapter.topSearchClickListener {

    /**
     * Gets the text of a tapped popular-search chip so the host can run the search. This fragment
     * does not search on its own for a chip tap.
     */
    interface OnItemClickListener {
        fun onSearchRequest(text: String)
    }

    private var mOnItemClickListener: OnItemClickListener? = null


    /**
     * Comes only from a parent fragment, never from the activity. Without a parent fragment,
     * scroll events from both lists are dropped.
     */
    private var mUIComponentsListener: UIComponentsListener? = null
    private var songsOnlineAdapter: SongsOnlineAdapter? = null
    /**
     * Holds the current query. It starts from MusicUtil.getFilterStringOnline() and is replaced by
     * searchWithText. An empty value means popular searches are shown instead of a track request.
     */
    private var filterString: String = ""
    private var mRecyclerView: FastScrollRecyclerView? = null
    /**
     * Read from the arguments in onCreateView. When true, the list shows the online queue, and
     * refreshAdapterItems and callService never make a request.
     */
    private var queued: Boolean = false
    private var actualListSizeBeforeFilter = 0
    /**
     * Passed to MusicUtil.playAllOnline when a row is tapped, and reset to false when a
     * popular-search chip is tapped.
     */
    var customSearch: Boolean = false
    internal var progressBar: AVLoadingIndicatorView? = null
    private var emptyLayout: View? = null
    private var emptyTV: TextView? = null
    private var header: View? = null

    private var progressView: View? = null
    private var lineTwo: TextView? = null
    private var rootView: View? = null
    private var sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private var prefs: SharedPreferences? = null
    lateinit var popularSearchesRv: RecyclerView
    var topSearchesAdapter: PopularSearchesAdapter? = null
    var popularSearchesContainer: NestedScrollView? = null
    /**
     * Stays cached after the first successful load. Later calls to fetchPopularSearches reuse it
     * and skip the network.
     */
    private var topSearchesList: List<String>? = null

    /**
     * Given to the adapter when it is built. Every add or clear here is followed by
     * notifyDataSetChanged, through setAdapter or searchWithText.
     */
    private val songsList = java.util.ArrayList<SongOnline>()
    private var prefixHighlighter: PrefixHighlighter? = null


    override fun onAttach(context: Context) {
        super.onAttach(context)
    }


    fun onAttachToParentFragment(fragment: Fragment?) {

        //Instead of having the entire app depend on the MainActivity base activity, this implementation
        //allows the fragment to talk directly to the parent fragment.
        try {
            // A listener the parent (if any) does not implement stays null. Every use goes
            // through a null-safe call. Without a parent, the hosting activity hears the searches.
            mOnItemClickListener = (fragment ?: activity) as? SearchSCFragment.OnItemClickListener
            mUIComponentsListener = fragment as? UIComponentsListener
        } catch (e: ClassCastException) {}

    }

    override fun screenName(): String {
        return TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists, so both listeners are set before a scroll or chip tap can
        // reach them.
        this.onAttachToParentFragment(this.parentFragment)
        // Re-themes the list when any of the three colour keys changes. The listener is kept in a
        // field so that onDestroy can unregister the same instance.
        sharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == "pref_theme_highlight_color" || key == "pref_theme_accent_color" || key == "pref_theme_white_accent") {
                themeUIComponents()
            }
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        prefs!!.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    companion object {
        private var TAG = "Search Soundcloud Fragment"
        private var ARG_PAGE_TITLE = "page_title"
        private const val SCORE_THRESHOLD = 0.7

        /**
         * Only "queued" is read back, in onCreateView. The filter text in use comes from MusicUtil
         * in initilization.
         */
        fun newInstance(pageTitle: String, filterString: String, queued: Boolean): SearchSCFragment {
            val fragment = SearchSCFragment()
            val args = Bundle()
            args.putString(ARG_PAGE_TITLE, pageTitle)
            args.putString("filterString", filterString)
            args.putBoolean("queued", queued)
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is built only once per fragment instance. A later onCreateView returns the
        // cached rootView, so the adapter, the scroll listeners and the first popular-search fetch
        // are not repeated.
        if (rootView == null) {
            val args = arguments

            if (args != null) {
                queued = args.getBoolean("queued", false)
            }
            prefixHighlighter = PrefixHighlighter(activity)
            // The adapter has to exist before initilization, because setUpRecycleView attaches it
            // to the list.
            songsOnlineAdapter = SongsOnlineAdapter(queued, activity!!, this, songsList, this.prefixHighlighter, this)
            rootView = inflater.inflate(R.layout.fragment_search_online, container, false)

            // The order matters here. initilization assigns the lateinit popularSearchesRv, which
            // addEvents uses at once, and populateScreen needs every view found.
            initilization(rootView!!)
            addEvents()
            populateScreen()
        }
        return rootView
    }


    private fun addEvents() {
        popularSearchesRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mUIComponentsListener?.processScrollForKeyboardBtn(dy)
            }
        })

        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mUIComponentsListener?.processScrollForKeyboardBtn(dy)
            }
        })

    }


    private fun initilization(view: View) {
        header = view.findViewById(R.id.header)
        header!!.setVisibility(View.GONE)
        lineTwo = view.findViewById(R.id.line2)
        progressView = view.findViewById(R.id.progress_view)
        progressBar = progressView!!.findViewById(R.id.avi)
        popularSearchesRv = view.findViewById(R.id.popular_searches_rv)
        popularSearchesContainer = view.findViewById(R.id.popular_searches_container)
        emptyLayout = view.findViewById(R.id.empty_layout)
        emptyTV = emptyLayout!!.findViewById(R.id.text)
        filterString = MusicUtil.getFilterStringOnline()
        mRecyclerView = view.findViewById(R.id.recyclerView)
        // themeUIComponents dereferences mRecyclerView with !!, so it has to run after the list is
        // looked up.
        themeUIComponents()
        setUpRecycleView()
    }

    /**
     * Builds the flexbox layout and the chip adapter only the first time, guarded by
     * topSearchesAdapter being null. The flexbox rows wrap from the left. Every call ends in
     * showTopSearches, which shows the empty screen instead when no list has loaded.
     */
    fun populateFlexBox() {
        if (topSearchesList != null && topSearchesList!!.isNotEmpty() && topSearchesAdapter == null) {
            val layoutManager = FlexboxLayoutManager(activity)
            layoutManager.flexDirection = FlexDirection.ROW
            layoutManager.justifyContent = JustifyContent.FLEX_START
            popularSearchesRv.layoutManager = layoutManager
            topSearchesAdapter = PopularSearchesAdapter(topSearchesList!!, this)
            popularSearchesRv.adapter = topSearchesAdapter

        }
        showTopSearches()
    }


    /**
     * Without queued, the screen opens on the popular searches, and any exception thrown while
     * starting that fetch is dropped. With queued, the online queue is copied into songsList.
     * Items already present, by equals, are skipped. The list is then shown and scrolled to the
     * current queue position.
     */
    private fun populateScreen() {
        if (!queued) {
            try {
                fetchPopularSearches()
            } catch (e: Exception) {

            }
        } else {
            for (song in MusicUtil.getQueueOnline()) {
                if (!songsList.contains(song)) songsList.add(song)
            }
            setAdapter()
            scrollToCurrentItem()

            MusicUtil.addToQueueOnline(activity, MusicUtil.getQueueOnline(), false)

        }
    }

    /**
     * Switches the screen to the results list. hideEmptyScreen also makes the list visible.
     */
    private fun setAdapter() {
        songsOnlineAdapter!!.notifyDataSetChanged()
        stopAnim()
        hideEmptyScreen()
        hideTopSearches()
    }


    /**
     * Takes one of three paths. A cached list is shown directly. When online, page "1" is
     * requested. When offline, the no-internet state is shown.
     */
    fun fetchPopularSearches() {
        if (topSearchesList != null && topSearchesList!!.isNotEmpty()) populateFlexBox()
        else if (AppUtils.isOnline(false)) {

            startAnim()

            HttpClient.getInstance().getPopularSearches("1")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onCompleted() {
                            // Callbacks arrive on the main thread and may come after the fragment
                            // is detached. The isAdded checks keep them from touching views or
                            // calling getString then.
                            if (isAdded) stopAnim()
                        }

                        override fun onError(e: Throwable?) {
                            if (isAdded) {
                                stopAnim()
                                showEmptyScreen(filterString, CONSTANTS.EMPTY_STATES.DEFAULT)
                            }
                        }


                        override fun onNext(response: ResponseBody?) {
                            if (!isAdded) return
                            if (response != null) {
                                // The body is read as text, and each line becomes one chip.
                                topSearchesList = response.string().lines()
                                if (topSearchesList?.size ?: 0 > 50) {
                                    topSearchesList = topSearchesList?.subList(0, 50)
                                }

                                populateFlexBox()
                            }

                        }
                    })
        } else {
            if (isAdded) {
                stopAnim()
                showEmptyScreen(filterString, CONSTANTS.EMPTY_STATES.NO_INTERNET)
            }

        }
    }

    /**
     * Vertical list with dividers between rows. setHasFixedSize tells RecyclerView that adapter
     * changes do not alter the list's own size.
     */
    private fun setUpRecycleView() {
        mRecyclerView!!.setLayoutManager(WrapContentLinearLayoutManager(activity, OrientationHelper.VERTICAL, false))
        mRecyclerView!!.addItemDecoration(SimpleDividerItemDecoration(activity))
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.adapter = songsOnlineAdapter
    }

    /**
     * Hiding the results list and the empty layout leaves the chip container as the only visible
     * part.
     */
    private fun showTopSearches() {

        if (topSearchesList != null && topSearchesList!!.isNotEmpty()) {
            popularSearchesContainer?.setVisibility(View.VISIBLE)
            hideRecycleView()
            hideEmptyScreen()
        } else {
            showEmptyScreen(filterString, CONSTANTS.EMPTY_STATES.DEFAULT)
        }
    }

    interface UIComponentsListener {
        fun processScrollForKeyboardBtn(dy: Int)

    }

    /**
     * Clears the old results and notifies the adapter before any request, so stale rows vanish at
     * once. Only an empty string leads back to the popular searches. Any other text requests the
     * first page, because the list is now empty.
     */
    fun searchWithText(searchText: String) {
        filterString = searchText
        songsList.clear()
        actualListSizeBeforeFilter = 0
        songsOnlineAdapter?.notifyDataSetChanged()
        if (filterString.equals("", true)) {
            fetchPopularSearches()
        } else
            refreshAdapterItems()

    }


    /**
     * Does nothing in queued mode. Otherwise it loads the first or the next page of the current
     * query.
     */
    fun refreshAdapterItems() {
        if (!queued) {
            processServiceCalling()
        }
    }

    fun processServiceCalling() {
        var offset: String = "0"
        if (songsList.size != 0) {
            // The offset counts raw items the server returned, not the filtered list size, so
            // dropped tracks do not shift paging. For example, if the first page returned 20
            // tracks and 5 were filtered out, songsList holds 15 but the next offset is "20".
            offset = actualListSizeBeforeFilter.toString()
        }
        callService(offset)
    }

    fun callService(offset: String) {
        // Repeats the queued guard, because this method is public and can be called directly.
        if (queued) return
        if (AppUtils.isOnline(false)) {

            startAnim()
            hideEmptyScreen()
            hideTopSearches()

            // Logged once per request, so every page loaded counts.
            AnalyticsManagerIns.logButtonClick("Searches", SCConstants.EVENT_SOUNDCLOUD_SONG)

            HttpClient.getInstance().getSoundCloudTracksByQuery(filterString, offset)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<GetSCTracksCollectionResponse> {
                        override fun onCompleted() {
                            if (!isAdded) return
                            stopAnim()
                        }

                        // A failed request leaves the rows already shown in place. The no-results
                        // state appears only when nothing has been loaded.
                        override fun onError(e: Throwable?) {
                            if (!isAdded) return
                            stopAnim()
                            if (songsList.size == 0) showEmptyScreen(filterString, CONSTANTS.EMPTY_STATES.NO_RESULTS)
                        }


                        override fun onNext(response: GetSCTracksCollectionResponse?) {
                            if (!isAdded) return
                            if (response != null) {
                                // Offset "0" marks a fresh query. Earlier rows, the pre-filter
                                // count and the cached row views are dropped before the new page
                                // is added.
                                if (offset.equals("0", true)) {
                                    songsList.clear()
                                    actualListSizeBeforeFilter = 0
                                    mRecyclerView!!.recycledViewPool.clear()
                                }

                                // The query is passed upper-cased, as characters, to the adapter
                                // for highlighting. This happens on every page, not only the
                                // first.
                                songsOnlineAdapter!!.setPrefix(filterString.toUpperCase().toCharArray())

                                if (response.collection.size > 0) {
                                    // This is the pre-filter count the next page's offset is based
                                    // on: every track returned so far. For example, a first page of
                                    // 20 plus a page of 20 gives 40, even if some are dropped below.
                                    actualListSizeBeforeFilter += response.collection.size
                                    // Tracks are kept only when AppUtils.isSongAllowed accepts
                                    // their monetization_model. For example, a page of 20 where 5
                                    // are refused adds 15 rows.
                                    val allowed = response.collection.filter { item: SongOnline->
                                        AppUtils.isSongAllowed(item.monetization_model)
                                    }

                                    // When a page is entirely refused but earlier rows exist,
                                    // nothing on screen changes.
                                    if (allowed.size > 0) {
                                        songsList.addAll(allowed)
                                        setAdapter()
                                    } else if (songsList.size == 0) showEmptyScreen(filterString, CONSTANTS.EMPTY_STATES.NO_RESULTS)
                                } else if (songsList.size == 0) {
                                    // Past the last page the tracks already shown stay.
                                    showEmptyScreen(filterString, CONSTANTS.EMPTY_STATES.NO_RESULTS)
                                }
                            }

                        }
                    })
        } else {
            // Offline, the no-internet state replaces whatever was shown, even rows already
            // loaded.
            if (!isAdded) return
            stopAnim()
            showEmptyScreen(filterString, CONSTANTS.EMPTY_STATES.NO_INTERNET)
        }
    }


    fun scrollToCurrentItem() {
        // Uses MusicUtil's queue position as an index into songsList, which in queued mode was
        // filled from that queue.
        mRecyclerView!!.scrollToPosition(MusicUtil.getQueuePosition())
    }

    /**
     * The text argument is used only in the no-results message. NO_RESULTS changes only the
     * message and keeps the icon set by the previous state. An unknown type changes only the
     * visibility. In every case the results list and the chips are hidden.
     */
    fun showEmptyScreen(text: String, textType: Int) {
        if (isAdded) {
            if (textType == CONSTANTS.EMPTY_STATES.DEFAULT) {
                emptyTV?.setText(getString(R.string.search_song))

                emptyLayout!!.findViewById<ImageView>(R.id.icon).setImageDrawable(AppCompatResources.getDrawable(context!!, R.drawable.search_song_illustration))
            } else if (textType == CONSTANTS.EMPTY_STATES.NO_RESULTS)
                emptyTV?.setText(getString(R.string.no_result_found, text))
            else if (textType == CONSTANTS.EMPTY_STATES.NO_INTERNET) {
                emptyLayout!!.findViewById<ImageView>(R.id.icon).setImageDrawable(AppCompatResources.getDrawable(context!!, R.drawable.no_internet_illustration))
                emptyTV?.setText(getString(R.string.connection_unavailable))
            }

            emptyLayout?.setVisibility(View.VISIBLE)
            hideRecycleView()
            hideTopSearches()

        }

    }

    /**
     * Also makes the results list visible, so callers use it to show results, not only to hide the
     * empty layout.
     */
    fun hideEmptyScreen() {
        mRecyclerView?.setVisibility(View.VISIBLE)
        emptyLayout?.setVisibility(View.GONE)
    }

    fun hideRecycleView() {
        mRecyclerView?.setVisibility(View.GONE)
    }

    fun hideTopSearches() {
        popularSearchesContainer?.setVisibility(View.GONE)
    }

    /**
     * Returns early without an activity, because ColorUtil.getAccentColorSensitiveTextColor needs
     * it and the preference listener can fire at any time.
     */
    private fun themeUIComponents() {
        if (activity == null) {
            return
        }

        ThemeUtils.themeRecyclerView(mRecyclerView)

        mRecyclerView!!.setThumbColor(ColorUtil.getAccentColor())
        mRecyclerView!!.setPopupBgColor(ColorUtil.getAccentColor())
        mRecyclerView!!.setPopupTextColor(ColorUtil.getAccentColorSensitiveTextColor(activity))
        header?.setBackgroundColor(ColorUtil.getPrimaryColor())
    }


    /**
     * The indicator colour is set on each start, so it follows accent changes.
     */
    internal fun startAnim() {
        progressBar?.smoothToShow()
        progressBar?.setIndicatorColor(ColorUtil.getAccentColor())
        progressBar?.setVisibility(View.VISIBLE)
    }

    internal fun stopAnim() {
        progressBar?.smoothToHide()
        progressBar?.setVisibility(View.GONE)
    }

    /**
     * Shows "song | artist-album" when both names exist, and only the song name when the second is
     * null. When the song name is null, the text is left unchanged.
     */
    internal fun updateTrackInfo() {
        if (lineTwo != null) {

            val songName = MusicUtil.getSongName()
            val artistAlbumName = MusicUtil.getAlbumArtistName()


            if (songName != null) {
                lineTwo!!.text = MusicUtil.getSongName()
                if (artistAlbumName != null) {

                    lineTwo!!.text = String.format("%s | %s", songName, artistAlbumName)

                }

            }

        }

    }

    override fun onShuffleClick() {

    }

    /**
     * Builds the online song menu for this row. For GO_TO_ARTIST inside MainActivity, it opens the
     * artist page from the track's user fields, with the id passed through toInt().toString(). The
     * listener returns false for every item.
     */
    override fun onOverflowClick(v: View, position: Int, item: SongOnline?) {

        val popup = PopupMenu(activity!!, v)
        MenuUtil.addSongMenuOptionsOnline(activity, popup, true,true)
        MenuUtil.addClickHandlerOnline(activity as AppCompatActivity, popup, item, PopupMenu.OnMenuItemClickListener { menuItem ->
            if (menuItem.getItemId() == MenuUtil.GO_TO_ARTIST && activity is MainActivity) {
                val singer = SingersInfo(item!!.user.id.toInt().toString(), item.user.username, item.user.avatar_url, "", "")
                (activity as MainActivity).onItemClicked(singer, true)
            }
            false
        })

        popup.show()
    }

    /**
     * Stores the current query, then plays all of songsList starting at the tapped position. When
     * the host is MainActivity, the callback binds to its service. Afterwards the keyboard is
     * hidden and the host's track info is refreshed, or a SearchActivity host is closed.
     */
    override fun onItemClick(v: View, position: Int) {
        MusicUtil.setOnlineSearchedText(filterString)
        MusicUtil.playAllOnline(activity, songsList, position, Action0 {
            (activity as? MainActivity)?.bindToService()
        }, customSearch)
        AppUtils.hideKeyboard(activity)
        if (activity is MainActivity) {
            (activity as MainActivity).updateTrackInfo()
        }
        if (activity is SearchActivity) {
            activity!!.finish()
        }

    }

    override fun onLongClick(v: View, position: Int) {

    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {

    }


    /**
     * Unregisters the listener registered in onCreate, so theme changes no longer reach this
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        prefs?.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
        sharedPreferenceChangeListener = null
    }

    override fun onResume() {
        super.onResume()


    }

    override fun onPause() {
        super.onPause()
    }


    /**
     * Forwards the chip text to the host listener, which is expected to start the search. Nothing
     * happens when no listener was found.
     */
    override fun onItemClick(text: String) {
        customSearch = false
        if (mOnItemClickListener != null)
            mOnItemClickListener?.onSearchRequest(text)


    }
}

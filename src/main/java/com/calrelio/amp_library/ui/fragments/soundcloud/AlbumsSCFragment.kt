/*
 * Shows one artist's albums or playlists in a grid, fetched page by page through HttpClient, with
 * the request chosen by the "type" argument. onCreateView inflates the layout once, then
 * intialization reads the arguments, wires the views and registers a preference listener, and
 * callServiceForScreen sends the first request. The Rx observer hands each page to
 * onSuccessProcess or onFailureProcess on the main thread. These append kept entries to
 * playlistList, advance receivedCount, and either build or refresh the adapter or show the empty
 * layout. A tap builds a PlaylistObject and forwards it to the hosting MainActivity captured in
 * onAttach.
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
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.constants.SCConstants
import com.calrelio.amp_library.http.HttpClient
import com.calrelio.amp_library.model.Singers.SingersInfo
import com.calrelio.amp_library.model.soundcloud.GetPlaylistsByArtist.GetPlaylistsByArtist
import com.calrelio.amp_library.model.soundcloud.GetPlaylistsByArtist.GetSCAlbumsCollectionResponse
import com.calrelio.amp_library.paper.models.playlists.PlaylistObject
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.adapters.soundcloud.AlbumSCAdapter
import com.calrelio.amp_library.ui.fragments.app.BaseFragment
import com.calrelio.amp_library.ui.recyclerview.GridDividerDecoration
import com.calrelio.amp_library.utils.AnalyticsManagerIns
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.calrelio.amp_library.utils.handlers.ThemeUtils
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import com.wang.avi.AVLoadingIndicatorView

import io.paperdb.Paper

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implements AlbumSCAdapter.ItemListener, so taps on grid cells come back through onItemClick.
 */
class AlbumsSCFragment : BaseFragment(), AlbumSCAdapter.ItemListener {

    lateinit var progressBar: AVLoadingIndicatorView
    lateinit var emptyText: TextView
    /**
     * Becomes true once a page returns fewer than LIMIT entries, for example 37 of 50. It is never
     * reset in this class.
     */
    var lastItemReached = false
    private var progressView: View? = null
    private var albumSCAdapter: AlbumSCAdapter? = null
    private var mSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private var artistList: MutableList<SingersInfo>? = null
    /**
     * Created empty in intialization and passed to the AlbumSCAdapter constructor. Later pages
     * append to it, and the grid is refreshed with notifyDataSetChanged instead of a new adapter.
     */
    private var playlistList: MutableList<GetPlaylistsByArtist>? = null
    private var listview: FastScrollRecyclerView? = null
    private var emptyView: View? = null
    /**
     * Set in onAttach by casting the context, so attaching to any host other than MainActivity
     * throws a ClassCastException there.
     */
    private var artistClickListener: MainActivity? = null
    private var mPrefs: SharedPreferences? = null
    private var type = CONSTANTS.Type.ALBUM;
    // Set from the "artist" argument in intialization; read by requests, clicks and the empty text.
    private var artist: SingersInfo? = null
    // Entries received so far, with those left out: the next page's offset.
    private var receivedCount = 0
    /**
     * Sent as the page size on both requests, and also the threshold below which a page counts as
     * the last one.
     */
    private val LIMIT = 50

    private fun addEvents() {
        themeUIComponents()
    }

    /**
     * Any type other than ALBUM or PLAYLIST sends no request at all.
     */
    fun callServiceForScreen() {
        if (type == CONSTANTS.Type.ALBUM)
            callService()
        else if (type == CONSTANTS.Type.PLAYLIST)
            callServicePlaylists()
    }

    /**
     * Reads its arguments with !!, so the fragment needs the bundle built by newInstance. A
     * missing "type" reads as 0 from getInt.
     */
    private fun intialization(view: View?) {
        artist = arguments!!.getParcelable("artist")
        type = arguments!!.getInt("type")
        playlistList = java.util.ArrayList()
        progressView = view!!.findViewById(R.id.progress_view)
        progressBar = progressView!!.findViewById(R.id.avi)
        listview = view.findViewById(R.id.recycler_view)
        emptyView = view.findViewById(R.id.empty_layout)
        emptyText = emptyView!!.findViewById(R.id.empty_active_text)
        emptyText.setText(R.string.no_info_found)
        val manager = GridLayoutManager(activity, CONSTANTS.numberOfItemsPerRowInGenrePlaylist)
        listview!!.layoutManager = manager
        listview!!.isNestedScrollingEnabled = false
        listview!!.addItemDecoration(GridDividerDecoration(null, CONSTANTS.spacingInItemsGenrePlaylist, true))
        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // Theme keys re-colour the screen, while a change to "artists" runs setAdapters.
        mSharedPreferenceChangeListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
            override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
                when (key) {
                    "pref_theme_highlight_color", "pref_theme_accent_color", "pref_theme_white_accent" -> {
                        themeUIComponents()
                    }
                    "artists" -> {
                        setAdapters()
                    }
                }
            }
        }
        // Registered here and again for each returning view, and removed in both onDestroyView and
        // onDestroy.
        mPrefs!!.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)
    }

    /**
     * The spinner is stopped only while the fragment is added; showEmptyLayout makes the same
     * check on its own.
     */
    private fun onFailureProcess() {
        if (isAdded) {
            stopAnim()
        }
        showEmptyLayout(CONSTANTS.EMPTY_STATES.NO_RESULTS)
    }

    /**
     * A response that arrives after the fragment is detached is dropped whole, so its entries are
     * not counted in receivedCount.
     */
    private fun onSuccessProcess(response: GetSCAlbumsCollectionResponse?) {
        if (!isAdded)
            return
        stopAnim()
        if (response != null) {
            listview!!.recycledViewPool.clear()
            // Counts every entry, kept or not. For example, a page of 50 with 3 trackless entries
            // adds 50 here but only 47 to playlistList, so the next offset is 50.
            receivedCount += response.collection.size
            for (i in 0 until response.collection.size) {
                // Entries with no tracks are skipped and never shown.
                if (response.collection.get(i).tracks.size > 0) {
                    playlistList!!.add(response.collection.get(i))
                    if (response.collection.get(i).artwork_url == null) {
                        // Use the first track artwork as the playlist artwork
                        for (j in 0 until response.collection.get(i).tracks.size) {
                            if (response.collection.get(i).tracks.get(j).artwork_url != null) {
                                response.collection.get(i).artwork_url = response.collection.get(i).tracks.get(j).artwork_url
                                break
                            }
                        }
                    }
                }
            }
            // Checks the running total, not this page. A later page with only trackless entries
            // still refreshes the grid when earlier pages kept some.
            if (playlistList!!.size == 0)
                showEmptyLayout(CONSTANTS.EMPTY_STATES.NO_RESULTS)
            else
                setAdapters()
            if (response.collection.size < LIMIT) {
                lastItemReached = true
            }
        }
    }

    /**
     * The first call always creates the adapter and hides the empty layout. Later calls refresh
     * when playlistList has entries, or else reload artistList from the Paper "artists" book when
     * that list is non-empty, or else show the no-results state.
     */
    private fun setAdapters() {
        if (albumSCAdapter == null) {
            albumSCAdapter = AlbumSCAdapter(context!!, playlistList, this)
            listview!!.itemAnimator = DefaultItemAnimator()
            listview!!.adapter = albumSCAdapter
            hideEmptyLayout()
        } else if (playlistList != null && playlistList!!.size > 0) {
            albumSCAdapter!!.notifyDataSetChanged()
        } else if (artistList != null && artistList!!.size > 0) {
            artistList!!.clear()
            artistList!!.addAll(Paper.book().read("artists", java.util.ArrayList<SingersInfo>()))
            albumSCAdapter!!.notifyDataSetChanged()
            hideEmptyLayout()
        } else {
            showEmptyLayout(CONSTANTS.EMPTY_STATES.NO_RESULTS)
        }
    }

    /**
     * Theme types 1 and 4 give a dark background, 2 and 5 give black, and any other gives light.
     * The fast-scroll thumb and popup then take the accent colour. The listview !! calls need
     * intialization to have run, which addEvents ensures.
     */
    private fun themeUIComponents() {
        if (view != null) {
            when (ThemeUtils.getThemeType(activity)) {
                1, 4 -> view!!.setBackgroundColor(resources.getColor(R.color.bg_dark))
                2, 5 -> view!!.setBackgroundColor(resources.getColor(R.color.bg_black))
                else -> view!!.setBackgroundColor(resources.getColor(R.color.bg_light))
            }
        }
        ThemeUtils.themeRecyclerView(listview)
        listview!!.setThumbColor(ColorUtil.getAccentColor())
        listview!!.setPopupBgColor(ColorUtil.getAccentColor())
        listview!!.setPopupTextColor(ColorUtil.getAccentColorSensitiveTextColor(context))
    }

    /**
     * When offline, the empty layout shows the no-internet state, but only while the fragment is
     * added.
     */
    fun callService() {
        if (AppUtils.isOnline(false)) {
            // The offset is the count of entries already received, kept or left out, so the first
            // page asks offset "0", limit "50", and after 50 received entries the next asks offset "50".
            startAnim()
            // Work runs on the io scheduler and results are observed on the main thread, so the
            // callbacks can touch views. onCompleted does nothing, because each page arrives
            // through onNext.
            HttpClient.getInstance().getAlbumsByArtist(artist!!.getSingerId().toString(), receivedCount.toString(), LIMIT.toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<GetSCAlbumsCollectionResponse> {
                        override fun onError(e: Throwable?) {
                            onFailureProcess()
                        }

                        override fun onNext(response: GetSCAlbumsCollectionResponse?) {
                            onSuccessProcess(response)
                        }

                        override fun onCompleted() {

                        }
                    })
        } else if (isAdded) {
            stopAnim()
            showEmptyLayout(CONSTANTS.EMPTY_STATES.NO_INTERNET)
        }
    }

    /**
     * Mirrors callService against the playlists endpoint. It shares receivedCount, LIMIT and
     * onSuccessProcess, so the same paging offset and list apply.
     */
    fun callServicePlaylists() {
        if (AppUtils.isOnline(false)) {
            startAnim()
            HttpClient.getInstance().getPlaylistsByArtist(artist!!.getSingerId().toString(), receivedCount.toString(), LIMIT.toString()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<GetSCAlbumsCollectionResponse> {
                        override fun onError(e: Throwable?) {
                            onFailureProcess()
                        }

                        override fun onNext(response: GetSCAlbumsCollectionResponse?) {
                            onSuccessProcess(response)
                        }

                        override fun onCompleted() {

                        }
                    })
        } else if (isAdded) {
            stopAnim()
            showEmptyLayout(CONSTANTS.EMPTY_STATES.NO_INTERNET)
        }
    }

    fun hideEmptyLayout() {
        emptyView!!.visibility = View.GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        artistClickListener = context as MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Holds the inflated root across view destruction, so onCreateView can return the same
     * instance. themeUIComponents and onDestroyView read it.
     */
    internal var view: View? = null

    @SuppressLint("NewApi")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is kept after the first inflate, so setup and the first request run only once
        // per instance, even when the framework asks for the view again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_genre_online_category, container, false)
            intialization(view)
            addEvents()
            // Must follow intialization, because the request reads type and artist.
            callServiceForScreen()
        } else {
            // The listener ended with the last view, so the returning view registers it again.
            mPrefs!!.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)
        }
        return view
    }

    /**
     * Uses ?. because mPrefs is set only once intialization has run, which never happens if no
     * view was ever created.
     */
    override fun onDestroy() {
        mPrefs?.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mPrefs!!.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)
        // The cached view is detached from its old parent, so the next onCreateView can hand it out again.
        (view?.parent as ViewGroup?)?.removeView(view)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * The id is read with !!, so a playlist without an id throws here before anything is opened.
     */
    override fun onItemClick(playlistsByArtist: GetPlaylistsByArtist, position: Int) {
        val playlist = PlaylistObject(playlistsByArtist.title, playlistsByArtist.id!!, false, false, false, playlistsByArtist.tracks, "")
        // Requires the artist and its colour to be non-null, and the clicked playlist's id
        // to be non-null.
        playlist.setColor(artist!!.getColor()!!)

        // Always passes CONSTANTS.Type.ALBUM and position 0, whichever type this screen shows.
        // Only the analytics label below depends on type.
        artistClickListener!!.onItemClicked(0, playlist, true, CONSTANTS.Type.ALBUM)

        if (type == CONSTANTS.Type.ALBUM)
            AnalyticsManagerIns.logButtonClick("ArtistsAlbumsView", SCConstants.EVENT_SOUNDCLOUD_SONG)
        else if (type == CONSTANTS.Type.PLAYLIST)
            AnalyticsManagerIns.logButtonClick("ArtistsPlaylistsView", SCConstants.EVENT_SOUNDCLOUD_SONG)
    }

    override fun screenName(): String {
        return TAG
    }

    interface AlbumsClickListener {
        fun onItemClicked(artist: SingersInfo)
    }

    /**
     * The parameter type shadows the field of the same name. NO_INTERNET swaps both the icon and
     * the text, while NO_RESULTS formats the artist name into the text and leaves the icon as it
     * was. Any other value just shows the layout with its current contents.
     */
    fun showEmptyLayout(type: Int) {
        if (!isAdded)
            return
        if (type == CONSTANTS.EMPTY_STATES.NO_INTERNET) {
            (emptyView!!.findViewById<View>(R.id.icon) as ImageView).setImageDrawable(AppCompatResources.getDrawable(context!!, R.drawable.no_internet_illustration))
            emptyText.text = resources.getString(R.string.connection_unavailable)
        } else if (type == CONSTANTS.EMPTY_STATES.NO_RESULTS) {

            emptyText.text = resources.getString(R.string.no_result_found, artist?.getSingerName())
        }
        emptyView!!.visibility = View.VISIBLE
    }

    /**
     * Both the indicator and its container view are made visible, and stopAnim hides both again.
     */
    internal fun startAnim() {
        progressBar.smoothToShow()
        progressBar.setIndicatorColor(ColorUtil.getAccentColor())
        progressBar.visibility = View.VISIBLE
        progressView!!.visibility = View.VISIBLE
    }

    internal fun stopAnim() {
        progressBar.smoothToHide()
        progressBar.visibility = View.GONE
        progressView!!.visibility = View.GONE
    }

    companion object {
        private val ARG_PAGE_TITLE = "page_title"
        private val TAG = "AlbumsSCFragment"

        /**
         * intialization reads "artist" and "type" through arguments!!, so the fragment must be
         * created here for those reads to succeed.
         */
        fun newInstance(singersInfo: SingersInfo, screenName: String, type: Int): AlbumsSCFragment {
            val fragment = AlbumsSCFragment()
            val args = Bundle()
            args.putParcelable("artist", singersInfo)
            args.putInt("type", type)
            args.putString(ARG_PAGE_TITLE, screenName)
            fragment.setArguments(args)
            return fragment
        }
    }

}

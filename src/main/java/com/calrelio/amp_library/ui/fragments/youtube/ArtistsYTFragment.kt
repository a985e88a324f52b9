/*
 * Shows a grid of YouTube artists that is read from Paper storage under "youtube_artists", and
 * reports taps on them to the host activity. onCreate builds the list and adapter once, and
 * onCreateView inflates and sets up the layout on its first call, then reuses the same view
 * afterwards. setAdapters refills the shared list and either refreshes the grid or requests a
 * fetch and shows the empty layout. A shared-preference listener re-themes the view on accent or
 * highlight changes and reloads the data when the "youtube_artists" preference changes. The
 * listener is registered while a view exists and unregistered in onDestroyView and onDestroy.
 */
package com.calrelio.amp_library.ui.fragments.youtube

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.model.aws.nosql.local.YoutubeArtistsData
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.adapters.youtube.ArtistsYoutubeAdapter
import com.calrelio.amp_library.ui.fragments.app.BaseFragment
import com.calrelio.amp_library.ui.recyclerview.GridDividerDecoration
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.calrelio.amp_library.utils.handlers.ThemeUtils
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView

import io.paperdb.Paper

class ArtistsYTFragment : BaseFragment(), ArtistsYoutubeAdapter.ItemListener {

    /**
     * This is the same list object handed to the adapter in onCreate, so setAdapters refills it in
     * place and only has to call notifyDataSetChanged.
     */
    private var artistList: MutableList<YoutubeArtistsData>? = null
    private var mPrefs: SharedPreferences? = null
    private var mSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    //Elements
    private var listview: FastScrollRecyclerView? = null
    /**
     * Keeps the inflated layout across view destruction, so onCreateView can return it again
     * instead of inflating a new one.
     */
    internal var view: View? = null
    var emptyText: TextView? = null
    private var emptyView: View? = null

    //Adapters
    private var artistsOnlineAdapter: ArtistsYoutubeAdapter? = null

    //Listeners
    private var artistClickListener: ArtistYoutubeClickListener? = null


    /* ---------------------------------------------------------------- */


    override fun screenName(): String {
        return TAG
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement ArtistYoutubeClickListener, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        artistClickListener = context as ArtistYoutubeClickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        artistList = ArrayList()
        // The adapter exists before any view is created, so intilization can attach it to the grid
        // straight away.
        artistsOnlineAdapter = ArtistsYoutubeAdapter(context!!, artistList!!, this)
    }

    override fun onItemClick(artist: YoutubeArtistsData) {
        artistClickListener!!.onItemClicked(artist)
    }

    @SuppressLint("NewApi")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (view == null) {
            view = inflater.inflate(R.layout.fragment_genre_online_category, container, false)
            intilization(view!!)
            addEvents()

            // The task does no work of its own; it posts setAdapters back to the UI thread, so the
            // first load runs after this view has been returned.
            AppUtils.execute(
                object :
                    AsyncTask<Any?, Any?, Any?>() {
                    override fun doInBackground(vararg params: Any?): Any? {
                        activity?.runOnUiThread { setAdapters() }
                        return null
                    }
                })
            view
        } else view.also {
            // The listener ended with the last view, so the returning view registers it again and
            // shows the artists stored meanwhile.
            mPrefs!!.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)
            setAdapters()
        }
    }

    private fun addEvents() {
        themeUIComponents()
    }

    private fun intilization(view: View) {
        // Setup listview
        listview = view.findViewById<View>(R.id.recycler_view) as FastScrollRecyclerView
        val layoutManager = GridLayoutManager(activity, CONSTANTS.numberOfItemsPerRowInGenrePlaylist)
        listview!!.layoutManager = layoutManager
        listview!!.adapter = artistsOnlineAdapter
        // Lets the pool keep up to 50 spare holders for view type 0.
        listview!!.recycledViewPool.setMaxRecycledViews(0, 50)
        listview!!.addItemDecoration(GridDividerDecoration(null, CONSTANTS.spacingInItemsGenrePlaylist, true))
        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        listview!!.isNestedScrollingEnabled = false

        // Theme keys re-theme the view, and a change to the "youtube_artists" preference rereads
        // the Paper copy of the artist list; any other key is ignored.
        mSharedPreferenceChangeListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
            override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
                when (key) {
                    "pref_theme_highlight_color", "pref_theme_accent_color", "pref_theme_white_accent" -> themeUIComponents()
                    "youtube_artists" -> setAdapters()
                }
            }
        }
        mPrefs!!.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)

        emptyView = view.findViewById<View>(R.id.empty_layout)
        emptyText = emptyView?.findViewById<View>(R.id.empty_text) as TextView
        emptyText?.setText(R.string.no_info_found)
    }

    fun setAdapters() {
        if (artistsOnlineAdapter != null) {
            artistList?.clear()
            // Replaces the previous contents with the stored list, or with an empty list when
            // nothing has been saved yet.
            artistList?.addAll(Paper.book().read("youtube_artists", ArrayList<YoutubeArtistsData>()))
            if (artistList != null && artistList!!.size > 0) {
                listview?.setItemAnimator(DefaultItemAnimator())
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        artistsOnlineAdapter?.notifyDataSetChanged()
                    }
                })
                hideEmptyLayout()
            } else {
                // With no stored artists, a fetch is requested and the empty layout shows until a
                // later call finds data.
                activity?.let { MusicApplication.fetchYouTubeArtistsData(it) }
                showEmptyLayout()
            }
        } else showEmptyLayout()
    }


    private fun themeUIComponents() {
        if (view != null) {
            val themeType = ThemeUtils.getThemeType(activity)
            // Theme types 1 and 4 give a dark background, 2 and 5 black, and any other value
            // light; for example, type 3 gives bg_light.
            if (themeType == 1 || themeType == 4) {
                view!!.setBackgroundColor(resources.getColor(R.color.bg_dark))
            } else if (themeType == 2 || themeType == 5) {
                view!!.setBackgroundColor(resources.getColor(R.color.bg_black))
            } else {
                view!!.setBackgroundColor(resources.getColor(R.color.bg_light))
            }
        }

        (activity as MainActivity).setActionBarAlpha(1.0f, true)

        ThemeUtils.themeRecyclerView(listview)
        // The fast-scroll thumb and popup follow the current accent color, and the popup text uses
        // a color chosen to stand out against it.
        listview!!.setThumbColor(ColorUtil.getAccentColor())
        listview!!.setPopupBgColor(ColorUtil.getAccentColor())
        listview!!.setPopupTextColor(ColorUtil.getAccentColorSensitiveTextColor(context))
        listview!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {})
    }

    /**
     * Hide empty view
     */
    fun hideEmptyLayout() {
        emptyView?.setVisibility(View.GONE)
    }

    override fun onDestroy() {
        mPrefs!!.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)
        super.onDestroy()
    }

    override fun onDestroyView() {
        if (view != null) {
            // A view that still has a parent cannot be added to another container, so the cached
            // view is detached here for reuse by onCreateView.
            val parent = view!!.parent as ViewGroup?
            if (parent != null)
                parent.removeView(view)
        }
        // Stops theme and data callbacks while no view is shown; the reuse branch of onCreateView
        // registers the listener again.
        mPrefs!!.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Show empty view when there are no artists
     */
    fun showEmptyLayout() {
        // Only an empty or null list shows the empty layout; a non-empty list leaves its
        // visibility as it is.
        if (artistList != null && artistList!!.size > 0)
        else
            emptyView?.setVisibility(View.VISIBLE)
    }

    /* ---------------------------------------------------------------- */

    interface ArtistYoutubeClickListener {
        fun onItemClicked(artist: YoutubeArtistsData)
    }

    companion object {
        private var ARG_PAGE_TITLE = "page_title"
        private var TAG = "ArtistListingYoutubeFragment"
        /**
         * Stores the screen name under "page_title" in the arguments bundle, which the fragment
         * keeps across re-creation.
         */
        fun newInstance(screenName: String): ArtistsYTFragment {
            val fragment = ArtistsYTFragment()
            val args = Bundle()
            args.putString(ARG_PAGE_TITLE, screenName)
            fragment.arguments = args
            return fragment
        }
    }
}

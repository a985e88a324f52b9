/*
 * Shows a grid of genres, either the favourites stored in the Paper book or the full list from
 * SCData, and passes taps to the hosting activity. onCreateView inflates the layout only once and
 * keeps it in the view field, so setup runs once per instance. intilization reads the arguments,
 * builds the grid and creates mGenres, which addData later clears and refills in place. Favourites
 * are reloaded on every onResume. Other lists are filled by a RefreshGenresRunnable posted to the
 * UI thread. A preference listener re-themes the screen or reloads the data, and a receiver is
 * registered in onResume and removed in onDestroy.
 */
package com.calrelio.amp_library.ui.fragments.soundcloud

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.constants.SCConstants
import com.calrelio.amp_library.data.SCData
import com.calrelio.amp_library.firebase.RemoteConfig.RemoteConfigIds
import com.calrelio.amp_library.model.MGenre
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.adapters.app.GenreCategoryAdapter
import com.calrelio.amp_library.ui.fragments.app.BaseFragment
import com.calrelio.amp_library.ui.recyclerview.GridDividerDecoration
import com.calrelio.amp_library.utils.AnalyticsManagerIns
import com.calrelio.amp_library.utils.handlers.ActionBarUtil
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.calrelio.amp_library.utils.handlers.ThemeUtils
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import io.paperdb.Paper

class GenreSCCategroyFragment : BaseFragment(), GenreCategoryAdapter.ItemListener {

    /**
     * Holds this fragment, so ReceiverRefreshRunnable can reach addData and genreCategoryAdapter
     * through it.
     */
    private val receiver = GenreSCCategoryReceiver(this)

    private var genreListenNowClickListener: GenreOnlineClickListener? = null
    private var screenTitle: String? = ""
    private var listview: FastScrollRecyclerView? = null
    /**
     * Null until the first onCreateView. After that it is the cached root that later onCreateView
     * calls return.
     */
    internal var view: View? = null
    private var type: Int = 0
    private var typeCategory: String? = null
    private var spaceBwAds: Int = 0
    private var listType: Int = 0
    var genreCategoryAdapter: GenreCategoryAdapter? = null
    lateinit var dummyToolbarView: View
    private var dummyToolbar: Toolbar? = null
    private var dummyStatusBar: FrameLayout? = null
    private var mPrefs: SharedPreferences? = null
    private var mSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    /**
     * One list is reused for the fragment's whole life. The adapter gets this same instance, so
     * clearing and refilling it followed by notifyDataSetChanged updates the grid without a new
     * adapter.
     */
    private var mGenres: MutableList<Any>? = null
    private lateinit var emptyView: View

    /**
     * Needs intilization to have run first, since mGenres is created there and the !! throws
     * before that. When no favourites are stored, the Paper read returns null and the list stays
     * empty.
     */
    fun addData() {
        mGenres!!.clear()
        if (listType == CONSTANTS.Type.FAV_LIST) {
            val favourites: List<Any>? = Paper.book().read(SCData.FAVOURTE_GENRE_ONLINE_CATEGROY)
            if (favourites != null) {
                mGenres!!.addAll(favourites)
            }
        } else {
            mGenres!!.addAll(SCData.GetGenresList())
        }
    }


    private fun addEvents() {
        themeUIComponents()
    }

    private fun intilization(view: View) {
        // The keys match the ones newInstance writes. Missing arguments throw here.
        type = arguments!!.getInt("type")
        listType = arguments!!.getInt("listType")
        screenTitle = arguments!!.getString(ARG_PAGE_TITLE)
        this.listview = view.findViewById(R.id.recycler_view) as FastScrollRecyclerView
        setUpRecycleView()
        // Must come before any addData or setAdapters call.
        mGenres = java.util.ArrayList()
        dummyToolbarView = view.findViewById(R.id.dummyToolbarCont)
        emptyView = view.findViewById(R.id.empty_layout)
        dummyToolbar = view.findViewById(R.id.dummyToolbar)
        dummyStatusBar = view.findViewById(R.id.dummyStatusBar)
        // Integer.parseInt throws NumberFormatException when the remote-config value is not a
        // whole number.
        spaceBwAds = Integer.parseInt(FirebaseRemoteConfig.getInstance().getString(RemoteConfigIds.GRID_BANNERS_AFTER))
        // Only the favourites screen shows its own toolbar and sets the section title. The other
        // list types leave dummyToolbarView as the layout defines it.
        if (listType == CONSTANTS.Type.FAV_LIST) {
            dummyToolbarView.visibility = View.VISIBLE
            themeToolbar()
            setScreenName()
        }
    }


    private fun populateData() {
        setScreenName()
    }

    fun setAdapters() {
        addData()
        // An empty list shows the empty layout, with listType as its state, and leaves the adapter
        // unset; a filled one hides it again.
        if (mGenres.isNullOrEmpty()) {
            showEmptyLayout(listType)
        } else {
            activity?.let {
                genreCategoryAdapter = GenreCategoryAdapter(it, mGenres!!, this@GenreSCCategroyFragment)
            }
            listview!!.itemAnimator = DefaultItemAnimator()
            listview!!.adapter = genreCategoryAdapter
            emptyView.visibility = View.GONE
        }
    }

    private fun setScreenName() {
        // The cast assumes the host is MainActivity and throws otherwise.
        if (listType == CONSTANTS.Type.FAV_LIST && screenTitle != null) {
            (context as MainActivity).onSectionAttached(screenTitle!!)
        }
    }

    private fun setUpRecycleView() {
        val manager = GridLayoutManager(activity, CONSTANTS.numberOfItemsPerRowInGenrePlaylist)
        listview!!.layoutManager = manager
        listview!!.isNestedScrollingEnabled = false
        // The null argument and the spacing constant go straight to GridDividerDecoration. How
        // they are used depends on that class.
        listview!!.addItemDecoration(GridDividerDecoration(null, CONSTANTS.spacingInItemsGenrePlaylist, true))
        listview!!.setHasFixedSize(true)
    }

    private fun themeToolbar() {
        // On KitKat and later, the dummy status bar is given the real status-bar height. On older
        // versions it is hidden.
        if (AppUtils.hasKitKat()) {
            val statusHeight = ActionBarUtil.getStatusBarHeight(activity!!).toInt()
            dummyStatusBar!!.layoutParams = AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusHeight
            )
        } else {
            dummyStatusBar!!.setVisibility(View.GONE)
        }
        dummyToolbar!!.setBackgroundColor(ColorUtil.getPrimaryColor())
        setColorStatusBar(
            dummyStatusBar,
            1f,
            ColorUtil.getPrimaryColorDark(activity),
            true
        )
    }


    private fun themeUIComponents() {
        // The listener from onCreate can call this before a view exists, so the background is set
        // only when one does. Theme types 1 and 4 get the dark colour, 2 and 5 the black one, and
        // any other value the light one.
        if (view != null) {
            when (ThemeUtils.getThemeType(activity)) {
                1, 4 -> view!!.setBackgroundColor(
                    resources.getColor(
                        R.color.bg_dark
                    )
                )
                2, 5 -> view!!.setBackgroundColor(
                    resources.getColor(
                        R.color.bg_black
                    )
                )
                else -> view!!.setBackgroundColor(resources.getColor(R.color.bg_light))
            }

        }
        (activity as MainActivity).setActionBarAlpha(1f, true)

        ThemeUtils.themeRecyclerView(listview)

        listview!!.setThumbColor(ColorUtil.getAccentColor())
        listview!!.setPopupBgColor(ColorUtil.getAccentColor())
        listview!!.setPopupTextColor(ColorUtil.getAccentColorSensitiveTextColor(context))

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A null activity gives a null listener. A non-null host that does not implement
        // GenreOnlineClickListener throws ClassCastException.
        genreListenNowClickListener = activity as GenreOnlineClickListener?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        mSharedPreferenceChangeListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
            override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
                // Accent or highlight changes only re-theme the screen. The play-source key
                // reloads the list, but only once an adapter exists, which means setAdapters has
                // already found data.
                if (key == "pref_theme_highlight_color" || key == "pref_theme_accent_color" || key == "pref_theme_white_accent") {
                    themeUIComponents()
                } else if (key.equals("io.musistream.playyoutubechanged", ignoreCase = true)) {
                    if (genreCategoryAdapter != null) {
                        addData()
                        genreCategoryAdapter!!.notifyDataSetChanged()
                    }
                }
            }
        }
        mPrefs!!.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)

    }

    @SuppressLint("NewApi")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // On a later call the cached view is returned as it is, so none of the setup below runs
        // again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_genre_online_category, container, false)
            intilization(view!!)
            addEvents()
            populateData()
            // Favourites skip this step because onResume loads them through setAdapters.
            if (listType != CONSTANTS.Type.FAV_LIST)
                AppUtils.execute(object : AsyncTask<Any, Any, Any?>() {
                    override fun doInBackground(vararg objects: Any): Any? {

                        // doInBackground only posts the runnable. The runnable itself runs on the
                        // UI thread, and if the activity is gone nothing is posted.
                        activity?.runOnUiThread(RefreshGenresRunnable(this@GenreSCCategroyFragment))
                        return null
                    }
                })
        }

        return view
    }

    /**
     * The cached view is detached from its old parent, so the next onCreateView can hand it out again.
     */
    override fun onDestroyView() {
        (view?.parent as ViewGroup?)?.removeView(view)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Undoes the registration made in onCreate, so a preference change after destruction does
        // not reach this fragment.
        mPrefs!!.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
    }


    override fun onItemClick(v: View, genere: MGenre, position: Int) {
        // The SoundCloud path passes the tapped view and typeCategory and logs an analytics event.
        // The YouTube path passes only the genre. Any other type ignores the tap.
        when (type) {
            CONSTANTS.PLAYER_TYPE.SOUNDCLOUD -> {
                genreListenNowClickListener!!.onItemClicked(genere, v, typeCategory)
                AnalyticsManagerIns.logButtonClick("Genre Views", SCConstants.EVENT_SOUNDCLOUD_SONG)
            }
            CONSTANTS.PLAYER_TYPE.YOUTUBE -> genreListenNowClickListener!!.onItemClicked(genere)
        }
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
        setScreenName()
        // Reloading favourites on every resume picks up genres favourited or removed while this
        // screen was hidden.
        if (listType == CONSTANTS.Type.FAV_LIST) {
            setAdapters()
        }
        // Paired with unregisterReceiver in onDestroy, not onPause.
        registerReciverIfRequired(receiver)
    }

    override fun screenName(): String {
        return TAG
    }

    /**
     * Here the parameter is an empty-state code, not the player type. NO_INTERNET and FAV_LIST
     * each set their own picture and text. Any other value shows the empty layout with whatever
     * content it already has.
     */
    fun showEmptyLayout(type: Int) {
        if (type == CONSTANTS.EMPTY_STATES.NO_INTERNET) {
            val image = emptyView.findViewById<View>(R.id.icon) as ImageView
            image.setImageDrawable(AppCompatResources.getDrawable(context!!, R.drawable.no_internet_illustration))
            emptyView.findViewById<TextView>(R.id.empty_text).text = resources.getString(R.string.connection_unavailable)
        } else if (type == CONSTANTS.Type.FAV_LIST) {
            val image = emptyView.findViewById<View>(R.id.icon) as ImageView
            image.setImageDrawable(AppCompatResources.getDrawable(context!!, R.drawable.no_fav_genre_illustration))
            emptyView.findViewById<TextView>(R.id.empty_text_subheading).visibility = View.VISIBLE
            emptyView.findViewById<TextView>(R.id.empty_text).text = resources.getString(R.string.no_fav_genre)
            emptyView.findViewById<TextView>(R.id.empty_text_subheading).text = resources.getString(R.string.no_fav_genre_subheading)
        }
        emptyView.visibility = View.VISIBLE
    }

    interface GenreOnlineClickListener {
        fun onItemClicked(genre: MGenre)

        fun onItemClicked(genre: MGenre?, transitionView: View, type: String?)
    }

    companion object {
        val TAG = "GenreSCCategoryFragment"
        private val ARG_PAGE_TITLE = "page_title"

        /**
         * The type is matched in onItemClick against the CONSTANTS.PLAYER_TYPE values. The
         * listType is compared with CONSTANTS.Type.FAV_LIST to choose between favourites and the
         * full list.
         */
        fun newInstance(screenName: String, type: Int, listType: Int): GenreSCCategroyFragment {

            val fragment = GenreSCCategroyFragment()

            val args = Bundle()
            args.putString(ARG_PAGE_TITLE, screenName)
            args.putInt("type", type)
            args.putInt("listType", listType)
            fragment.arguments = args

            return fragment
        }
    }
}

/*
 * Shows the user's saved favourite moods as a grid, read from Paper storage, and shows an
 * empty-state panel when there are none. The view is inflated and set up once per instance and
 * then reused. Each onResume reloads the list and rebuilds the adapter. The type argument decides
 * whether the list, dummy toolbar and screen title are used at all; only FAV_LIST enables them. A
 * preference listener is registered during setup and removed in onDestroy. Item clicks come back
 * through onItemClick and are passed to MainActivity.
 */
package com.calrelio.amp_library.ui.fragments.soundcloud

import android.annotation.SuppressLint
import android.content.SharedPreferences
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
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.model.Moods.MoodsData
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.adapters.soundcloud.FavMoodSCAdapter
import com.calrelio.amp_library.ui.fragments.app.BaseFragment
import com.calrelio.amp_library.ui.recyclerview.GridDividerDecoration
import com.calrelio.amp_library.utils.handlers.ActionBarUtil
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.calrelio.amp_library.utils.handlers.ThemeUtils

import io.paperdb.Paper

class FavMoodsSCFragment : BaseFragment(), FavMoodSCAdapter.FavItemListener {
    var empty_layout: View? = null
    internal var rootView: View? = null
    var recycler_view: RecyclerView? = null
    private var mSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private var mPrefs: SharedPreferences? = null
    var type: Int? = null
    private var screenTitle: String? = ""
    /**
     * Replaced on every setAdapters call and never changed in place here.
     */
    private var moodsList: List<MoodsData>? = null
    private var moodsSCAdapter: FavMoodSCAdapter? = null
    private var dummyStatusBar: FrameLayout? = null
    private var dummyToolbar: Toolbar? = null
    lateinit var dummyToolbarView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    @SuppressLint("NewApi")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Because rootView is kept, a second onCreateView on the same instance returns the old
        // view and skips setup, so the preference listener is registered only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_genre_online, container, false)
            intilization(rootView!!)
            addEvents()
        }
        return rootView
    }

    private fun addEvents() {
        themeUIComponents()
    }

    private fun hideEmptyScreen() {
        recycler_view?.visibility = View.VISIBLE
        empty_layout?.visibility = View.GONE
    }

    private fun intilization(view: View) {
        empty_layout = view.findViewById(R.id.empty_layout)
        recycler_view = view.findViewById(R.id.listview)
        // This is the default text; showEmptyScreen overwrites it with the favourites or
        // connection message.
        empty_layout?.findViewById<TextView>(R.id.empty_text)!!.setText(R.string.no_info_found)

        // The column count is shared with the genre playlist screens through CONSTANTS, so
        // changing it there changes this grid too.
        val manager = GridLayoutManager(activity,
                CONSTANTS.numberOfItemsPerRowInGenrePlaylist)
        recycler_view?.layoutManager = manager

        recycler_view?.isNestedScrollingEnabled = false
        recycler_view?.addItemDecoration(
                GridDividerDecoration(null, CONSTANTS.spacingInItemsGenrePlaylist, true))
        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // Lets the pool for view type 0 (RecyclerView's default view type) hold up to 50 spare
        // holders, which helps while scrolling a full grid.
        recycler_view?.recycledViewPool?.setMaxRecycledViews(0, 50)
        // Re-theme when any of the theme colour preferences change
        mSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == "pref_theme_highlight_color" || key == "pref_theme_accent_color" || key == "pref_theme_white_accent") {
                // Only the three colour keys trigger a re-theme, and other preference changes are
                // ignored.
                themeUIComponents()
            }
        }
        // SharedPreferences holds listeners weakly, so the field reference is what keeps this
        // lambda registered.
        mPrefs!!.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)

        dummyToolbarView = view.findViewById(R.id.dummyToolbarCont)
        dummyToolbar = view.findViewById(R.id.dummyToolbar)
        dummyStatusBar = view.findViewById(R.id.dummyStatusBar)
        // These keys match the ones newInstance writes. Any type other than FAV_LIST leaves the
        // dummy toolbar hidden, the list unloaded and the title unchanged.
        type = arguments?.getInt("type")
        screenTitle = arguments?.getString(ARG_PAGE_TITLE)
        type?.let {
            if (it == CONSTANTS.Type.FAV_LIST) {
                dummyToolbarView.visibility = View.VISIBLE
                themeToolbar()
                setScreenName()
            }
        }

    }


    private fun setAdapters() {
        type?.let {
            if (it == CONSTANTS.Type.FAV_LIST) {
                // The empty ArrayList default means a missing key gives size 0, which leads to the
                // NO_FAV empty state instead of a null.
                moodsList = Paper.book().read("FAVOURTE_MOODS_DATA", ArrayList<MoodsData>())
                // With one or more stored moods the grid is shown; with zero the empty panel
                // replaces it.
                if (moodsList!!.size > 0) {
                    // Each non-empty read gets a new adapter, so favourites changed elsewhere
                    // appear when the screen resumes.
                    activity?.let {
                        // If the fragment has no activity, no adapter is made and the visibility
                        // toggles are skipped, so the previous view state stays.
                        moodsSCAdapter = FavMoodSCAdapter(it, moodsList!!, this)
                        recycler_view?.itemAnimator = DefaultItemAnimator()
                        recycler_view?.adapter = moodsSCAdapter
                        hideEmptyScreen()
                    }
                } else {
                    // The NO_FAV state also hides the recycler, so a list emptied elsewhere
                    // disappears on the next resume.
                    showEmptyScreen(CONSTANTS.EMPTY_STATES.NO_FAV)
                }
            }
        }

    }

    override fun onDestroy() {

        // Pairs with the registration in intilization; the listener would otherwise keep
        // re-theming after the fragment is gone.
        mPrefs?.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onItemClick(v: View, moodsData: MoodsData) {

        (activity as MainActivity).onItemClicked(moodsData)
    }

    override fun onResume() {

        super.onResume()
        // The list is reloaded before the title is set, and both are guarded by the same FAV_LIST
        // check.
        setAdapters()
        setScreenName()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
    }

    override fun screenName(): String {
        return TAG
    }

    /**
     * Only NO_FAV and NO_INTERNET change the text and image. Any other value just swaps visibility
     * and keeps the text from the previous call.
     */
    fun showEmptyScreen(textType: Int) {
        if (textType == CONSTANTS.EMPTY_STATES.NO_FAV) {
            empty_layout?.findViewById<TextView>(R.id.empty_text)?.setText(getString(R.string.no_fav_playlist))
            // The subheading is made visible only for NO_FAV; NO_INTERNET leaves it as it was.
            empty_layout?.findViewById<TextView>(R.id.empty_text_subheading)?.visibility = View.VISIBLE
            empty_layout?.findViewById<ImageView>(R.id.icon)?.setImageDrawable(AppCompatResources.getDrawable(context!!, R.drawable.no_fav_playlists_illustration))
            empty_layout?.findViewById<TextView>(R.id.empty_text_subheading)?.text = getString(R.string.no_fav_playlist_subheading)
        } else if (textType == CONSTANTS.EMPTY_STATES.NO_INTERNET) {
            val icon = empty_layout!!.findViewById<ImageView>(R.id.icon)
            icon.setImageDrawable(AppCompatResources.getDrawable(context!!, R.drawable.no_internet_illustration))
            empty_layout?.findViewById<TextView>(R.id.empty_text)?.setText(getString(R.string.connection_unavailable))
        }
        recycler_view?.visibility = View.GONE
        empty_layout?.visibility = View.VISIBLE
    }

    private fun setScreenName() {
        type?.let {
            if (it == CONSTANTS.Type.FAV_LIST) {
                // A null title skips the call, so the activity keeps its current section title.
                screenTitle?.let {
                    (context as MainActivity).onSectionAttached(it)
                }
            }

        }
    }

    private fun themeToolbar() {
        if (AppUtils.hasKitKat()) {
            // On KitKat and later the placeholder is sized to the real status bar height so the
            // dummy toolbar sits below it; earlier versions hide the placeholder.
            val statusBarHeight = ActionBarUtil.getStatusBarHeight(activity!!).toInt()
            val params = AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
            dummyStatusBar!!.layoutParams = params
        } else {
            dummyStatusBar!!.visibility = View.GONE
        }
        // Paints the placeholder toolbar and status bar with the theme's primary colours, then
        // sets the real action bar alpha to 0.0.
        dummyToolbar!!.setBackgroundColor(ColorUtil.getPrimaryColor())
        setColorStatusBar(dummyStatusBar, 1.0f, ColorUtil.getPrimaryColorDark(activity), true)
        (activity as MainActivity).setActionBarAlpha(0.0f, false)
    }


    private fun themeUIComponents() {
        if (rootView != null) {
            // Maps the theme type to a background: 1 or 4 give dark, 2 or 5 give black, and any
            // other value, for example 3, gives light.
            when (ThemeUtils.getThemeType(activity)) {
                1, 4 -> rootView!!.setBackgroundColor(resources.getColor(R.color.bg_dark))
                2, 5 -> rootView!!.setBackgroundColor(resources.getColor(R.color.bg_black))
                else -> rootView!!.setBackgroundColor(resources.getColor(R.color.bg_light))
            }
        }
        (activity as MainActivity).setActionBarAlpha(1.0f, true)
        // Called both at creation and on colour preference changes, so recycler theming follows
        // the current accent.
        ThemeUtils.themeRecyclerView(recycler_view)
    }

    companion object {

        /**
         * Returned by screenName as this screen's name.
         */
        val TAG = "FavMoodsSCFragment"
        private val ARG_PAGE_TITLE = "page_title"

        /**
         * Builds the arguments that intilization reads; passing FAV_LIST as type is what turns on
         * the list, toolbar and title.
         */
        fun newInstance(type: Int, screenName: String): FavMoodsSCFragment {
            val fragment = FavMoodsSCFragment()
            val args = Bundle()
            args.putInt("type", type)
            args.putString(ARG_PAGE_TITLE, screenName)
            fragment.arguments = args
            return fragment
        }
    }
}

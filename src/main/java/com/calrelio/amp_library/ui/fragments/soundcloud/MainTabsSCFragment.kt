/*
 * Builds a tabbed screen of up to four SoundCloud pages (genres, artists, spotlight, moods) whose
 * visibility and order come from the default shared preferences, read once in onCreate. onCreate
 * fills a PagerAdapter and registers a preference listener. onCreateView inflates the layout once,
 * attaches the adapter to the ViewPager, links the SlidingTabLayout and sizes a status-bar spacer.
 * When a theme color key changes, the listener repaints the spacers, tab strip and pager, and
 * onDestroy removes that listener. onResume sends the section title to a hosting MainActivity, and
 * moveToFragment lets notification handling jump to the artists or moods page.
 */
package com.calrelio.amp_library.ui.fragments.soundcloud

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.adapters.app.PagerAdapter
import com.calrelio.amp_library.ui.fragments.app.BaseFragment
import com.calrelio.amp_library.ui.views.SlidingTabLayout
import com.calrelio.amp_library.utils.handlers.ActionBarUtil
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.calrelio.amp_library.utils.handlers.ThemeUtils

class MainTabsSCFragment : BaseFragment() {

    private var dummyToolbar: View? = null
    private var dummyStatusBar: View? = null
    /**
     * The show flags are read only in onCreate, so a later preference change does not add or
     * remove tabs until the fragment is created again; moveToFragment also checks showArtists and
     * showMoods.
     */
    private var showGenres: Boolean = false
    private var showArtists: Boolean = false
    private var showSpotlight: Boolean = false
    private var showMoods: Boolean = false
    private var prefs: SharedPreferences? = null
    private var sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    var pager: ViewPager? = null
    private var adapter: PagerAdapter? = null
    private var slidingTabLayout: SlidingTabLayout? = null
    /**
     * The inflated view is kept, so a later onCreateView call returns the same view without
     * inflating it or setting up the pager again.
     */
    private var rootView: View? = null
    /**
     * Holds the activity assigned in onAttach, not the Context passed in; themeUIComponents calls
     * getContext() for the color lookup.
     */
    private var context: FragmentActivity? = null
    private val defaultPage: Int = 0

    private fun setScreenName() {
        // Leaves the title alone when the host is not a MainActivity or when its panel is
        // expanded.
        if (context == null || context !is MainActivity)
            return

        val mainActivity = context as MainActivity

        if (mainActivity.isPanelExpanded)
            return

        mainActivity.onSectionAttached(getString(R.string.online))
        mainActivity.setLeftMenuItem(this)
    }

    private fun themeUIComponents() {
        // On Lollipop and later the status-bar spacer takes the dark primary color, and on older
        // versions the plain primary color.
        dummyStatusBar?.setBackgroundColor(if (AppUtils.hasLollipop()) {
            ColorUtil.getPrimaryColorDark(getContext())
        } else {
            ColorUtil.getPrimaryColor()
        })
        dummyToolbar?.setBackgroundColor(ColorUtil.getPrimaryColor())

        slidingTabLayout?.let {
            ThemeUtils.themeTabLayout(activity, it)
        }

        // The null-safe calls make this a no-op for views that do not exist yet, for example when
        // a theme key changes before onCreateView.
        pager?.let {
            ThemeUtils.themeViewPager(it)
        }
    }

    /**
     * Returns the adapter's page at the pager's current index, or null until both have been set.
     */
    val currentFragment: Fragment?
        get() {
            return if (adapter != null && pager != null) {
                adapter!!.getItem(pager!!.currentItem)
            } else null

        }

    /**
     * Scans the pages and jumps to the artists or moods page when the push key matches,
     * ignoring case. A tab that is switched off is never matched. No jump happens if that page is
     * already showing.
     */
    fun moveToFragment(pushTypeKey: String) {
        // Needs onCreate to have run, because adapter is dereferenced with !!, and needs
        // onCreateView before a match, because pager is used then.
        for (i in 0 until adapter!!.count) {
            if (showArtists && adapter!!.getItem(i) is ArtistsSCFragment && pushTypeKey.equals(CONSTANTS.NOTIFICATION_TYPES.UPDATE_SOUNDCLOUD_ARTISTS, ignoreCase = true)) {
                if (currentFragment !is ArtistsSCFragment) {
                    pager!!.setCurrentItem(i, true)
                }
            } else if (showMoods && adapter!!.getItem(i) is MoodsSCFragment && pushTypeKey.equals(CONSTANTS.NOTIFICATION_TYPES.UPDATE_SOUNDCLOUD_MOODS, ignoreCase = true)) {
                if (currentFragment !is MoodsSCFragment) {
                    pager!!.setCurrentItem(i, true)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)

        showGenres = prefs!!.getBoolean("show_genres_online", true)
        showSpotlight = prefs!!.getBoolean("show_spotlight_online", true)
        showArtists = prefs!!.getBoolean("show_artists_online", true)
        showMoods = prefs!!.getBoolean("show_mood_online", true)
        // Default slots are spotlight 0, artists 1, genres 2 and moods 3.
        val moodPosition = prefs!!.getInt("mood_order_online", 3)
        val genrePosition = prefs!!.getInt("genres_order_online", 2)
        val artistPosition = prefs!!.getInt("artists_order_online", 1)
        val spotlightPosition = prefs!!.getInt("spotlight_order_online", 0)


        adapter = PagerAdapter(childFragmentManager)
        // Each slot from 0 to 3 goes to the first page type whose position matches, checked in the
        // order genres, artists, spotlight, moods. If two types share a slot, only the earlier one
        // is considered, and a position outside 0..3 is never added. A hidden page leaves no gap:
        // with the defaults and artists off, the pages are spotlight 0, genres 1 and moods 2.
        for (i in 0..3) {
            if (genrePosition == i) {
                if (showGenres)
                    adapter!!.addFragment(GenreSCCategroyFragment.newInstance(getString(R.string.genres_title), CONSTANTS.PLAYER_TYPE.SOUNDCLOUD, CONSTANTS.Type.LIST))
            } else if (artistPosition == i) {
                if (showArtists)
                    adapter!!.addFragment(ArtistsSCFragment.newInstance(CONSTANTS.Type.LIST, getString(R.string.artists_title)))
            } else if (spotlightPosition == i) {
                if (showSpotlight)
                    adapter!!.addFragment(SpotlightSCFragment.newInstance(getString(R.string.spotlight)))
            } else if (moodPosition == i) {
                if (showMoods)
                    adapter!!.addFragment(MoodsSCFragment.newInstance(getString(R.string.moods)))
            }
        }

        // Only the three theme keys trigger repainting; other preference changes are ignored.
        sharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == "pref_theme_highlight_color" || key == "pref_theme_accent_color" || key == "pref_theme_white_accent") {
                themeUIComponents()
            }
        }
        prefs!!.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_suggested_tabs, container, false)

            pager = rootView!!.findViewById(R.id.pager) as ViewPager
            pager!!.adapter = adapter
            // A limit of count minus one keeps every page alive when off screen, for example 3
            // when there are four tabs.
            pager!!.offscreenPageLimit = adapter!!.count - 1
            pager!!.currentItem = defaultPage

            dummyToolbar = rootView!!.findViewById(R.id.dummyToolbar)
            dummyStatusBar = rootView!!.findViewById(R.id.dummyStatusBar)

            slidingTabLayout = rootView!!.findViewById(R.id.tabs) as SlidingTabLayout
            ThemeUtils.themeTabLayout(activity, slidingTabLayout)
            slidingTabLayout!!.setViewPager(pager)

            pager = rootView!!.findViewById(R.id.pager) as ViewPager
            pager!!.adapter = adapter
            pager!!.offscreenPageLimit = adapter!!.count - 1
            pager!!.currentItem = defaultPage

            // On KitKat and later the spacer's height is set to the status bar height; on older
            // versions the spacer is hidden.
            if (AppUtils.hasKitKat()) {
                val statusBarHeight = ActionBarUtil.getStatusBarHeight(activity!!)
                val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        statusBarHeight.toInt())
                dummyStatusBar!!.layoutParams = params
            } else {
                dummyStatusBar!!.visibility = View.GONE
            }

            themeUIComponents()
            // Runs only on the first inflation, together with the rest of the setup.
            setHasOptionsMenu(true)
        }
        return rootView
    }

    override fun onDestroy() {
        // Clears the adapter's pages and unregisters the listener before the base class finishes
        // destruction.
        if (adapter != null) {
            adapter!!.clear()
        }
        prefs?.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        setScreenName()
    }

    override fun screenName(): String {
        return TAG
    }

    companion object {

        /**
         * Attaches an empty argument bundle; the fragment takes no arguments.
         */
        fun newInstance(): MainTabsSCFragment {
            val fragment = MainTabsSCFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        val TAG = "MainTabsSCFragment"
    }
}

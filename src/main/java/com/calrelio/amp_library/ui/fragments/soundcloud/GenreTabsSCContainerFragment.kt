/*
 * Shows one genre's songs in two swipeable tabs, top and new, and tints a placeholder toolbar and
 * status bar with the genre's color. newInstance puts the genre into the arguments. onCreate reads
 * it, builds the two-page adapter and registers a preference listener. onCreateView inflates the
 * layout once, wires the pager and tabs to that adapter, and applies the theme. The theme is
 * applied again in onResume and when certain theme preferences change. onDestroy clears the
 * adapter and removes the listener.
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
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.calrelio.amp_library.R
import com.calrelio.amp_library.data.SCData
import com.calrelio.amp_library.model.MGenre
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.adapters.app.PagerAdapter
import com.calrelio.amp_library.ui.fragments.app.BaseFragment
import com.calrelio.amp_library.ui.views.SlidingTabLayout
import com.calrelio.amp_library.utils.handlers.ActionBarUtil
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.calrelio.amp_library.utils.handlers.ThemeUtils

class GenreTabsSCContainerFragment :BaseFragment(){

    private var pager: ViewPager? = null
    private var dummyStatusBar: FrameLayout? = null
    private var slidingTabLayout: SlidingTabLayout? = null
    private var dummyToolbar: FrameLayout? = null
    private var adapter: PagerAdapter? = null
    /**
     * Can be read from outside the class but is set only from the fragment arguments in
     * intilization.
     */
    var genre: MGenre? = null
        private set

    private var sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    private var prefs: SharedPreferences? = null
    private var rootView: View? = null
    /**
     * Stays 0 when the arguments have no genre, and themeUIComponents then only themes the tabs.
     */
    private var vibrantColor: Int = 0

    /**
     * Uses the genre's own color when it is non-zero and the primary color otherwise. For example,
     * a genre with color 0 gets ColorUtil.getPrimaryColor(). Without the ARG_GENRE key, genre
     * stays null and vibrantColor stays 0.
     */
    private fun intilization() {
        if (arguments!!.containsKey(ARG_GENRE)) {
            genre = arguments!!.getParcelable<MGenre>(ARG_GENRE)
            if (genre!!.color != 0) {
                vibrantColor = genre!!.color
            } else {
                vibrantColor = ColorUtil.getPrimaryColor()
            }
        }
    }

    /**
     * Relies on the views that onCreateView binds. It is called from onCreateView, from onResume
     * and from the preference listener.
     */
    private fun themeUIComponents() {
        if (vibrantColor != 0) {
            ThemeUtils.themeTabLayout(activity, slidingTabLayout)
            // On KitKat and later the placeholder is sized to the real status bar height so it
            // sits behind it. On older versions the placeholder is removed from the layout.
            if (AppUtils.hasKitKat()) {
                val statusBarHeight = ActionBarUtil.getStatusBarHeight(activity!!).toInt()
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight
                )
                dummyStatusBar!!.layoutParams = params
            } else {
                dummyStatusBar!!.visibility = View.GONE
            }
            //set the toolbar to the vibrant color
            dummyToolbar!!.setBackgroundColor(vibrantColor)
            //set status bar color
            setColorStatusBar(dummyStatusBar, 1f, vibrantColor, true)
            //set the actionbar to fully transparent
            (activity as MainActivity).setActionBarAlpha(0f, false)

        } else {
            ThemeUtils.themeTabLayout(activity, slidingTabLayout)
        }

        // The property is copied to a local value so the null check smart-casts it.
        val pager = this.pager
        if (pager != null) {
            ThemeUtils.themeViewPager(pager)
        }
    }

    /**
     * Returns the adapter's page at the pager's current index, or null before the adapter and
     * pager both exist.
     */
    fun getCurrentFragment(): Fragment? {
        return if (adapter != null && pager != null) {
            adapter!!.getItem(pager!!.currentItem)
        } else {
            null
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    @SuppressLint("LongLogTag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intilization()
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)

        // Uses the child fragment manager so the tab fragments are nested inside this fragment.
        adapter =  PagerAdapter(childFragmentManager)

        // Pages are added in tab order: index 0 is top music and index 1 is new music.
        adapter!!.addFragment(SongsSCFragment.newInstance(genre!!, SCData.GENRE_TOP, getString(R.string.hottest_music)))
        adapter!!.addFragment(SongsSCFragment.newInstance(genre!!, SCData.GENRE_NEW, getString(R.string.new_music)))

        // Kept in a field so the same instance can be unregistered in onDestroy. Only the three
        // theme-color keys trigger re-theming.
        sharedPreferenceChangeListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
            override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
                if (key == "pref_theme_highlight_color" || key == "pref_theme_accent_color" || key == "pref_theme_white_accent") {
                    themeUIComponents()
                }
            }
        }
        prefs!!.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is cached. When the view is requested again, the same tree is returned
        // without rewiring the pager or tabs.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_genre_tabs_container, container, false)

            pager = rootView!!.findViewById<View>(R.id.pager) as ViewPager
            pager!!.adapter = adapter
            // With two pages the limit is 1, so both tabs stay alive while swiping.
            pager!!.offscreenPageLimit = adapter!!.count - 1
            pager!!.currentItem = 0
            dummyToolbar = rootView!!.findViewById(R.id.dummyToolbar)
            dummyStatusBar = rootView!!.findViewById(R.id.dummyStatusBar)
            slidingTabLayout = rootView!!.findViewById<View>(R.id.tabs) as SlidingTabLayout
            //theme the tab layout and toolbars
            themeUIComponents()
            // Called after the pager has its adapter so the tabs can be built from its pages.
            slidingTabLayout!!.setViewPager(pager)
        }

        return rootView

    }

    override fun onDestroy() {
        // Undoes what onCreate set up: the adapter's pages and the preference listener
        // registration.
        adapter!!.clear()
        prefs!!.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
        super.onDestroy()
    }

    @SuppressLint("LongLogTag")
    override fun onPause() {
        super.onPause()
    }

    @SuppressLint("LongLogTag")
    override fun onResume() {
        // The theme is reapplied because preferences or the action bar alpha may have changed
        // while this screen was hidden.
        super.onResume()
        //re-apply the theme colors
        themeUIComponents()
    }

    override fun screenName(): String = TAG
    companion object {

        val TAG = "GenreTabsSCContainerFragment"


        private val ARG_PAGE_TITLE = "page_title"
        private val ARG_GENRE = "genre"

        /**
         * Creates a new instance holding the given genre.
         */
        fun newInstance(genre: MGenre, type: String?): GenreTabsSCContainerFragment {
            // Only the genre is written into the arguments, under ARG_GENRE, where intilization
            // reads it back in onCreate.
            val fragment = GenreTabsSCContainerFragment()
            //setup arguments
            val args = Bundle()
            //Include arguments
            args.putParcelable(ARG_GENRE, genre)
            //set args to fragment
            fragment.arguments = args
            return fragment
        }
    }
}

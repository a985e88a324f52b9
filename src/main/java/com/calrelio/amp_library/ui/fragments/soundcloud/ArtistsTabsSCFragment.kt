/*
 * Shows one artist as swipeable tabs. The tabs are popular tracks and tracks, plus albums,
 * playlists and related artists unless the host activity reports a search in progress. newInstance
 * puts the artist in the arguments. onCreate reads it, picks a color, fills the pager adapter and
 * registers a theme-preference listener. onCreateView inflates once and links the pager to the tab
 * strip. Theming runs at view creation, on resume and on matching preference changes. onDestroy
 * clears the adapter and unregisters the listener.
 */
package com.calrelio.amp_library.ui.fragments.soundcloud

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.model.Singers.SingersInfo
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.adapters.app.PagerAdapter
import com.calrelio.amp_library.ui.fragments.app.BaseFragment
import com.calrelio.amp_library.ui.views.SlidingTabLayout
import com.calrelio.amp_library.utils.handlers.ActionBarUtil
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.calrelio.amp_library.utils.handlers.ThemeUtils

class ArtistsTabsSCFragment : BaseFragment() {

    /**
     * Hosting activity, assigned in onAttach.
     */
    private var context: FragmentActivity? = null
    /**
     * Cached so onCreateView inflates only once; later calls return this same view.
     */
    private var rootView: View? = null
    private var slidingTabLayout: SlidingTabLayout? = null
    private var pager: ViewPager? = null
    /**
     * Zero means no artist color; intilization then falls back to the primary color.
     */
    private var vibrantColor: Int = 0
    private var dummyToolbar: View? = null
    private var artist: SingersInfo? = null
    private var adapter: PagerAdapter? = null

    private var prefs: SharedPreferences? = null
    private var sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    private var dummyStatusBar: View? = null
    /**
     * Never changed here, so the pager always opens on the first tab.
     */
    private var defaultPage = 0


    /**
     * Must run before the adapter is filled in onCreate, because every tab is built from artist
     * with a non-null assertion. If the argument yields color 0, vibrantColor becomes
     * ColorUtil.getPrimaryColor().
     */
    private fun intilization() {

        if (arguments!!.containsKey("artists")) {
            artist = arguments!!.getParcelable("artists")

                vibrantColor=artist!!.color!!
        }
        if (vibrantColor == 0) {
            vibrantColor = ColorUtil.getPrimaryColor()
        }
    }


    /**
     * Reads views set in onCreateView. With a nonzero color on KitKat or later, the dummy status
     * bar is sized to the real status-bar height; on older versions it is hidden. The toolbar and
     * status bar are then painted with vibrantColor. Both branches theme the tab strip.
     */
    private fun themeUIComponents() {

        if (vibrantColor != 0) {
            ThemeUtils.themeTabLayout(this.activity, slidingTabLayout)
            if (AppUtils.hasKitKat()) {
                val heightStatusBar = ActionBarUtil.getStatusBarHeight(activity!!).toInt()
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightStatusBar)
                dummyStatusBar!!.layoutParams = params
            } else {
                dummyStatusBar!!.visibility = View.GONE
            }

            dummyToolbar!!.setBackgroundColor(vibrantColor)
            setColorStatusBar(dummyStatusBar, 1f, vibrantColor, true)
        } else {
            ThemeUtils.themeTabLayout(this.activity, slidingTabLayout)
        }

        if (pager != null) {
            ThemeUtils.themeViewPager(pager!!)
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = activity
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intilization()
        prefs = PreferenceManager.getDefaultSharedPreferences(activity)

        // Order of addFragment calls is the tab order; the last three tabs are skipped during a
        // search.
        adapter = PagerAdapter(childFragmentManager)
        adapter!!.addFragment(SongsSCFragment.newInstance(artist!!, getString(R.string.popular_tracks), CONSTANTS.Type.POPULAR_TRACKS))
        adapter!!.addFragment(SongsSCFragment.newInstance(artist!!, getString(R.string.tracks_title), CONSTANTS.Type.ARTIST))
        if (!(activity as MainActivity).isSearchInProcess) {
            adapter!!.addFragment(AlbumsSCFragment.newInstance(artist!!, getString(R.string.albums_title), CONSTANTS.Type.ALBUM))
            adapter!!.addFragment(AlbumsSCFragment.newInstance(artist!!, getString(R.string.playlists_title), CONSTANTS.Type.PLAYLIST))
            adapter!!.addFragment(ArtistsSCFragment.newInstance(artist!!.singerId, CONSTANTS.Type.RELATED_ARTIST, getString(R.string.related_artist)))
        }
        // Kept in a field so the same instance can be unregistered in onDestroy. Only the three
        // theme keys trigger re-theming.
        sharedPreferenceChangeListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
            override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
                if (key == "pref_theme_highlight_color" || key == "pref_theme_accent_color" || key == "pref_theme_white_accent") {
                    themeUIComponents()
                }
            }
        }
        prefs!!.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
    }


    override fun screenName(): String {
        return "ArtistsTabsSCFragment"
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_genre_tabs_container, container, false)

            pager = rootView!!.findViewById(R.id.pager)

            pager!!.adapter = adapter
            // Keeps every tab alive off screen: with five tabs the limit is 4, with two tabs it is
            // 1.
            pager!!.offscreenPageLimit = adapter!!.count - 1
            pager!!.currentItem = defaultPage

            dummyToolbar = rootView!!.findViewById(R.id.dummyToolbar)
            dummyStatusBar = rootView!!.findViewById(R.id.dummyStatusBar)

            slidingTabLayout = rootView!!.findViewById(R.id.tabs)

            themeUIComponents()
            // Linked after theming so the tab strip is built from an already themed state.
            slidingTabLayout!!.setViewPager(pager)
        }

        return rootView
    }


    /**
     * Unregisters the same listener instance registered in onCreate, after clearing the adapter's
     * fragments.
     */
    override fun onDestroy() {
        adapter!!.clear()
        prefs!!.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
        super.onDestroy()
    }


    /**
     * Re-applies colors so theme changes made while the fragment was paused show up.
     */
    override fun onResume() {
        super.onResume()
        themeUIComponents()
    }


    override fun onStart() {
        super.onStart()
        if (activity is MainActivity) {
            (activity as MainActivity).showToolbar()
        }
    }


    fun getArtist(): SingersInfo? {
        return artist
    }

    /**
     * With overrideColor on Lollipop or later, the darkened color is used for both the view and
     * the window. Otherwise the view gets the raw color. The window status bar is set only on
     * Lollipop or later. Alpha 1f, as used by themeUIComponents, leaves the color opaque.
     */
    fun setColorStatusBar(view: View?, alpha: Float, primaryColor: Int, overrideColor: Boolean) {
        if (view != null) {
            if (overrideColor) {
                val color = if (AppUtils.hasLollipop()) ColorUtil.getColorDark(primaryColor) else primaryColor
                view.setBackgroundColor(ColorUtil.adjustAlpha(color, alpha))
            } else {
                view.setBackgroundColor(ColorUtil.adjustAlpha(primaryColor, alpha))
            }
        }

        if (AppUtils.hasLollipop()) {
            if (overrideColor) {
                activity!!.window.statusBarColor = ColorUtil.adjustAlpha(ColorUtil.getColorDark(primaryColor), alpha)
            } else {
                activity!!.window.statusBarColor = ColorUtil.adjustAlpha(primaryColor, alpha)
            }
        }
    }


    companion object {
        const val TAG = "ArtistsTabsSCFragment"

        /**
         * Stores the artist under "artists", the key intilization reads.
         */
        fun newInstance(artist: SingersInfo): ArtistsTabsSCFragment {
            val fragment = ArtistsTabsSCFragment()
            val bundle = Bundle()
            bundle.putParcelable("artists", artist)
            fragment.arguments = bundle

            return fragment
        }
    }

}

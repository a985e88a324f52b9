/*
 * Runs one search query across up to three tabs: SoundCloud and YouTube tabs when those services
 * are enabled, and a local library tab that is always added last. onCreate takes the query from
 * the launching intent and builds the fragments in a fixed order into PagerAdapter. It then binds
 * the adapter to the ViewPager and TabLayout, and setupTabIcons walks the same enabled flags to
 * give each tab its icon. onCreateOptionsMenu wires the SearchView so that typing refreshes local
 * results live and submitting sends the text to every tab present. Genre taps and popular-search
 * taps come back from child fragments through the listener interfaces this activity implements.
 */
package com.calrelio.amp_library.ui.activities

import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.google.android.material.tabs.TabLayout
import com.readystatesoftware.systembartint.SystemBarTintManager
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.R
import com.calrelio.amp_library.model.Genre
import com.calrelio.amp_library.ui.adapters.youtube.PlaylistYTDialogAdapter
import com.calrelio.amp_library.ui.fragments.local.DetailViewFragment
import com.calrelio.amp_library.ui.fragments.local.GenresFragment
import com.calrelio.amp_library.ui.fragments.local.SearchLocalFragment
import com.calrelio.amp_library.ui.fragments.soundcloud.SearchSCFragment
import com.calrelio.amp_library.ui.fragments.youtube.SearchYTFragment
import com.calrelio.amp_library.ui.modelviews.app.EmptyView
import com.calrelio.amp_library.utils.SettingsManager
import com.calrelio.amp_library.utils.handlers.ActionBarUtil
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.calrelio.amp_library.utils.handlers.ResourcesUtil
import com.calrelio.amp_library.utils.handlers.ThemeUtils

/**
 * Listens for genre clicks, YouTube playlist items and SoundCloud item clicks, so child fragments
 * can hand navigation and searches back to the host.
 */
class SearchActivity : BaseActivity(), GenresFragment.GenreClickListener, PlaylistYTDialogAdapter.PlaylistYoutubeItemListener,
        SearchSCFragment.OnItemClickListener {

    /**
     * Each online fragment stays null when its service is disabled, so callers test these for
     * null; the local fragment is always set by the end of onCreate.
     */
    private var searchLocalFragment: SearchLocalFragment? = null
    private var searchSCFragment: SearchSCFragment? = null
    private var searchYTFragment: SearchYTFragment? = null

    lateinit var searchView: SearchView
    /**
     * The launching query, lower-cased and trimmed, which each tab receives when it is created.
     */
    private var filterString: String? = null

    private var adapter: PagerAdapter? = null

    lateinit var pager: ViewPager
    private var slidingTabLayout: TabLayout? = null

    private var requestManager: RequestManager? = null

    private var emptyView: EmptyView? = null

    private var mDummyStatusBar: FrameLayout? = null
    private var mTintManager: SystemBarTintManager? = null

    /**
     * Tabs come from the adapter, so this must run after setupWithViewPager; pos advances in the
     * same order the fragments were added. Example: SoundCloud off and YouTube on gives YouTube
     * tab 0 and local tab 1.
     */
    private fun setupTabIcons() {
        val searchSCFragmentIcon: Drawable
        val searchLocalFragmentIcon: Drawable

        // A dark theme gets white icons and a light theme gets black ones; the YouTube icon is the
        // same in both.
        if (ThemeUtils.isDarkTheme(this)) {
            searchSCFragmentIcon = AppCompatResources.getDrawable(this@SearchActivity, R.drawable.ic_soundcloud_white)!!
            searchLocalFragmentIcon = AppCompatResources.getDrawable(this@SearchActivity, R.drawable.ic_library_white)!!
        } else {
            searchSCFragmentIcon = AppCompatResources.getDrawable(this@SearchActivity, R.drawable.ic_soundcloud_black)!!
            searchLocalFragmentIcon = AppCompatResources.getDrawable(this@SearchActivity, R.drawable.ic_library_black)!!
        }
        var pos = 0
        if (MusicApplication.isSoundCloudEnable()) {
            slidingTabLayout!!.getTabAt(pos++)!!.setIcon(searchSCFragmentIcon)
        }
        if (MusicApplication.isYouTubeEnable()) {
            slidingTabLayout!!.getTabAt(pos++)!!.setIcon(AppCompatResources.getDrawable(
                this@SearchActivity, R.drawable.ic_youtube))
        }
        // The local tab is always last, at index pos after the enabled online tabs.
        slidingTabLayout!!.getTabAt(pos)!!.setIcon(searchLocalFragmentIcon)
    }

    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {

        emptyView = EmptyView(R.string.empty_search)
        emptyView!!.setHeight(ResourcesUtil.toPixels(96f))

        // The theme is applied before super.onCreate and setContentView so that inflated views
        // pick it up.
        ThemeUtils.setTheme(this)

        // Only on KitKat without Lollipop is the status bar made translucent and tinted through
        // SystemBarTintManager; the dummy status bar below fills the gap it leaves.
        if (!AppUtils.hasLollipop() && AppUtils.hasKitKat()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            mTintManager = SystemBarTintManager(this)
        }

        if (!AppUtils.hasKitKat()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        if (SettingsManager.getInstance().canTintNavBar()) {
            window.navigationBarColor = ColorUtil.getPrimaryColorDark(this)
        }

        super.onCreate(savedInstanceState)

        // A missing extra becomes an empty string. Trimming drops leading and trailing characters
        // up to and including space, so "  Beatles " becomes "beatles".
        filterString = intent.getStringExtra(SearchManager.QUERY).orEmpty().toLowerCase().trim { it <= ' ' }

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)

        setContentView(R.layout.activity_search_new)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(ColorUtil.getPrimaryColor())

        mDummyStatusBar = findViewById(R.id.dummyStatusBar)

        setSupportActionBar(toolbar)

        if (!AppUtils.hasLollipop() && AppUtils.hasKitKat()) {
            mDummyStatusBar!!.visibility = View.VISIBLE
            mDummyStatusBar!!.setBackgroundColor(ColorUtil.getPrimaryColorDark(this))

            // The dummy view is given the status bar's height so the toolbar sits below the
            // translucent bar instead of under it.
            val statusBarHeight = ActionBarUtil.getStatusBarHeight(this).toInt()
            mDummyStatusBar!!.layoutParams = LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight)
        }

        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setTitle(null)

        ThemeUtils.themeStatusBar(this, mTintManager)

        // The order of the addFragment calls sets the tab order that setupTabIcons assumes.
        adapter = PagerAdapter(supportFragmentManager)

        if (MusicApplication.isSoundCloudEnable()) {
            searchSCFragment = SearchSCFragment.newInstance(getString(R.string.online), filterString!!, false)
            adapter!!.addFragment(searchSCFragment)
        }

        if (MusicApplication.isYouTubeEnable()) {
            searchYTFragment = SearchYTFragment.newInstance("Youtube", filterString, false)
            adapter!!.addFragment(searchYTFragment)
        }

        searchLocalFragment = SearchLocalFragment.newInstance(getString(R.string.local), filterString)
        adapter!!.addFragment(searchLocalFragment)

        pager = findViewById(R.id.pager)
        pager.apply {
            adapter = this@SearchActivity.adapter
            // A page limit of count minus one keeps every tab's fragment alive, so each can
            // receive searches while off screen; with all three tabs the limit is 2.
            offscreenPageLimit = this@SearchActivity.adapter!!.count - 1
            currentItem = 0
        }

        slidingTabLayout = findViewById(R.id.tabs)

        ThemeUtils.themeTabLayout(this, slidingTabLayout!!)

        // One tab is created per adapter page; because getPageTitle returns null, the tabs show
        // only the icons set next.
        slidingTabLayout!!.setupWithViewPager(pager)

        if (requestManager == null) {
            requestManager = Glide.with(this)
        }

        setupTabIcons()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search_activity, menu)

        val searchItem = menu.findItem(R.id.action_search)
        searchView = searchItem.actionView as SearchView

        // The local tab is first queried with empty text, then the search box is opened expanded
        // instead of as an icon.
        searchLocalFragment!!.searchWithText("")
        searchView.isIconified = false

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Local results follow every keystroke. SoundCloud is only told when the box is
            // emptied, and YouTube waits for a submit. Returning false leaves SearchView's default
            // handling in place.
            override fun onQueryTextChange(s: String): Boolean {
                if (s == "") {
                    searchSCFragment?.searchWithText(s)
                }
                searchLocalFragment!!.searchWithText(s)
                return false
            }

            // Submitting sends the text to every tab that exists; the online tabs are null-checked
            // because they may be disabled.
            override fun onQueryTextSubmit(s: String): Boolean {
                if (searchSCFragment != null) {
                    searchSCFragment!!.searchWithText(s)
                }
                searchLocalFragment!!.searchWithText(s)
                if (searchYTFragment != null) {
                    searchYTFragment!!.searchWithText(s)
                }

                return false
            }

        })


        return super.onCreateOptionsMenu(menu)
    }

    /**
     * A tapped popular search is typed into the search box and submitted, so every tab gets it.
     */
    override fun onSearchRequest(text: String) = searchView.setQuery(text, true)

    /**
     * Replaces main_container with the genre's detail view and puts it on the back stack so Back
     * returns to the search.
     */
    override fun onItemClicked(genre: Genre) {
        val fragment = DetailViewFragment.newInstance(genre)
        swapFragments(fragment, true)
    }

    /**
     * Only the local tab is given a new ACTION_SEARCH query; filterString and the online tabs keep
     * their earlier text.
     */
    override fun onNewIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            val queryString = intent.getStringExtra(SearchManager.QUERY)
            searchLocalFragment!!.searchWithText(queryString)
        }
    }

    /**
     * The toolbar's up arrow closes the activity, and returning true marks the item as handled;
     * other items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home ->

                finish()

            else ->

                return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Reads the lateinit searchView field, so it relies on onCreateOptionsMenu having run first.
     * It recolors the search and close icons to match the theme.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        val menuItem = menu.findItem(R.id.action_search)
        val searchView = MenuItemCompat.getActionView(menuItem) as SearchView
        val searchImage = searchView.findViewById<ImageView>(R.id.search_button)
        val closeImage = this@SearchActivity.searchView.findViewById<ImageView>(R.id.search_close_btn)

        if (ThemeUtils.isDarkTheme(this)) {
            searchImage.setImageResource(R.drawable.ic_search_icon_white)
            closeImage.setImageResource(R.drawable.ic_clear)
        } else {
            searchImage.setImageResource(R.drawable.ic_search_icon_black)
            closeImage.setImageResource(R.drawable.ic_clear_black)
        }

        super.onPrepareOptionsMenu(menu)

        return true
    }

    override fun onResume() {
        super.onResume()
    }

    override fun screenName(): String {
        return TAG
    }

    /**
     * Fades fragments in and out both forward and on pop. commitAllowingStateLoss lets the commit
     * run even after state is saved, at the cost of the change possibly being lost if the activity
     * is restored.
     */
    fun swapFragments(fragment: Fragment, addToBackStack: Boolean) {
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        ft.replace(R.id.main_container, fragment)

        if (addToBackStack) {
            ft.addToBackStack(null)
        }

        ft.commitAllowingStateLoss()
    }

    /**
     * Backed by a plain list in insertion order. Each add notifies the pager so its page count
     * stays current.
     */
    inner class PagerAdapter (fragmentManager: FragmentManager) : androidx.fragment.app.FragmentPagerAdapter(fragmentManager) {

        private val mFragments = ArrayList<Fragment>()

        fun addFragment(data: Fragment?) {
            // A null fragment throws here because of the non-null assertion.
            mFragments.add(data!!)
            notifyDataSetChanged()
        }

        fun clear() {
            mFragments.clear()
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        /**
         * Tabs get no text title; their icons come from setupTabIcons.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return null
        }
    }

    companion object {

        /**
         * Returned by screenName as this screen's name.
         */
        private var TAG = "SearchActivity"

    }
}

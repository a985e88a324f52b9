/*
 * An Android screen where the user picks favourite genres from a grid, then saves them and moves
 * on to MainActivity. onCreate sets window and theme flags before super.onCreate and inflates the
 * layout. It then runs intilization to find the views and build the grid, addEvents to theme the
 * components and wire the fab, and setToolbar and setAdapters to fill the screen. The ItemListener
 * callback onItemClick keeps selectedGenre up to date, and the fab writes that list through Paper
 * only once it reaches SCData.MINIMUM_FAVOURTE_CATEGROY. Whether the online favourite key already
 * exists in Paper decides whether onCreate fetches remote information and whether Back goes on to
 * MainActivity.
 */
package com.calrelio.amp_library.ui.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.readystatesoftware.systembartint.SystemBarTintManager
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.data.SCData
import com.calrelio.amp_library.interfaces.Breadcrumb
import com.calrelio.amp_library.model.MGenre
import com.calrelio.amp_library.ui.adapters.app.GenreCategoryAdapter
import com.calrelio.amp_library.ui.recyclerview.GridDividerDecoration
import com.calrelio.amp_library.utils.SettingsManager
import com.calrelio.amp_library.utils.handlers.ActionBarUtil
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.calrelio.amp_library.utils.handlers.ThemeUtils
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView

import io.paperdb.Paper

class ChooseGenreActivity : AppCompatActivity(), GenreCategoryAdapter.ItemListener {
    internal var mBreadcrumb: Breadcrumb?=null

    /**
     * Genres currently ticked in the grid; onItemClick adds and removes entries, and the fab
     * persists the whole list.
     */
    internal val selectedGenre = ArrayList<MGenre>()
    private var genreListenNowClickListener: GenreOnlineClickListener? = null

    private var headerImageTranslation: Float = 0f
    private var headerTranslation: Float = 0f

    private var mToolbar: Toolbar? = null
    private var mTintManager: SystemBarTintManager? = null
    private var mDummyToolbar: View? = null
    private var mDummyStatusBar: View? = null

    private var listview: FastScrollRecyclerView? = null
    lateinit var fab: FloatingActionButton
    /**
     * Created empty in intilization and filled in setAdapters, so intilization must run first or
     * the !! in setAdapters throws.
     */
    private var mGenres: MutableList<Any>? = null

    private var vibrantColor: Int = 0
    private var genreCategoryAdapter: GenreCategoryAdapter? = null


    private var context: Context? = null
    private var mShowBreadcrumbsInList: Boolean = false

    private var mSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    private var mPrefs: SharedPreferences? = null


    lateinit var view: View

    /**
     * Relies on view, fab and listview, so it must be called only after intilization has assigned
     * them.
     */
    private fun addEvents() {

        themeUIComponents()


        fab.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view:View) {
                // With a minimum of 3 and one genre selected, this branch is skipped and the toast
                // asks for 3 - 1 = 2 more genres.
                if (selectedGenre.size >= SCData.MINIMUM_FAVOURTE_CATEGROY) {
                    // The same list is written under two keys; only FAVOURTE_GENRE_ONLINE_CATEGROY
                    // is checked again in this class, by onBackPressed and onCreate.
                    Paper.book().write<ArrayList<MGenre>>(SCData.FAVOURTE_GENRE_ONLINE_CATEGROY, selectedGenre)
                    Paper.book().write<ArrayList<MGenre>>("favorites_genre_youtube", selectedGenre)

                    /* Go to MainActivity */
                    startActivity(Intent(this@ChooseGenreActivity, MainActivity::class.java))
                    // Finishing removes this screen from the back stack, so Back from MainActivity
                    // does not return to the picker.
                    finish()

                } else {

                    // With nothing selected, the fixed zero_genre string is used; otherwise the
                    // plural resource is chosen by the remaining count.
                    if (selectedGenre.size == 0)
                        Toast.makeText(this@ChooseGenreActivity, getString(R.string.choose_atleast) + " " + (SCData.MINIMUM_FAVOURTE_CATEGROY - selectedGenre.size) + " " + resources.getString(R.string.zero_genre), Toast.LENGTH_LONG).show()
                    else
                        Toast.makeText(this@ChooseGenreActivity,
                                getString(R.string.choose_atleast) + " " + (SCData.MINIMUM_FAVOURTE_CATEGROY - selectedGenre.size) + " " +
                                        resources.getQuantityString(R.plurals.more_genre, SCData.MINIMUM_FAVOURTE_CATEGROY - selectedGenre.size),
                                Toast.LENGTH_LONG).show()
                }

            }
        })

    }

    private fun intilization() {
        listview = findViewById<FastScrollRecyclerView>(R.id.recycler_view)
        mToolbar = findViewById<Toolbar>(R.id.toolbar)

        view = findViewById<RelativeLayout>(R.id.view)

        // The column count and the divider spacing below both come from CONSTANTS, so the grid
        // shape is set in one place.
        val layoutManager = GridLayoutManager(this, CONSTANTS.numberOfItemsPerRowInGenrePlaylist)
        listview!!.setLayoutManager(layoutManager)
        listview!!.addItemDecoration(GridDividerDecoration(null, CONSTANTS.spacingInItemsGenrePlaylist, true))


        fab = findViewById<FloatingActionButton>(R.id.fab)

        mDummyStatusBar = findViewById<FrameLayout>(R.id.dummyStatusBar)

        // Show the status bar view when running on KitKat (but not Lollipop or later)
        if (AppUtils.hasKitKat() && !AppUtils.hasLollipop()) {
            mDummyStatusBar!!.setVisibility(View.VISIBLE)
            mDummyStatusBar!!.setBackgroundColor(ColorUtil.getPrimaryColorDark(this))
            // The dummy view's height is the status bar height truncated to whole pixels, so the
            // content starts below the translucent bar set in onCreate.
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ActionBarUtil.getStatusBarHeight(this).toInt())
            mDummyStatusBar!!.setLayoutParams(params)
        }


        mGenres = ArrayList<Any>()

    }

    private fun setAdapters() {

        // addAll appends to the list, so calling setAdapters a second time would show every genre
        // twice.
        mGenres!!.addAll(SCData.GetGenresList())
        genreCategoryAdapter = GenreCategoryAdapter(this, mGenres!!, this)

        listview!!.setItemAnimator(DefaultItemAnimator())
        listview!!.setAdapter(genreCategoryAdapter)
    }


    private fun setToolbar() {
        mToolbar!!.title = resources.getString(R.string.choose) + " " + resources.getString(R.string.fav_title_s) + " " + resources.getString(R.string.genres_title)
        mToolbar!!.setBackgroundColor(ColorUtil.getPrimaryColor())
        setSupportActionBar(mToolbar)
        // mTintManager is non-null only on KitKat before Lollipop (see onCreate); on other
        // versions null is passed here.
        ThemeUtils.themeStatusBar(this, mTintManager)
    }

    private fun themeUIComponents() {
        val currentTheme = ThemeUtils.getThemeType(this)
        // Theme types 2 and 5 use the black background, 1 and 4 the dark one, and any other value
        // falls through to light.
        if (currentTheme == 2 || currentTheme == 5) {
            view.setBackgroundColor(resources.getColor(R.color.bg_black))
        }else if (currentTheme == 1 || currentTheme == 4) {
            view.setBackgroundColor(resources.getColor(R.color.bg_dark))
        }else
            view.setBackgroundColor(resources.getColor(R.color.bg_light))

        ThemeUtils.themeRecyclerView(listview)
        //FastScroller
        listview!!.setThumbColor(ColorUtil.getAccentColor())
        listview!!.setPopupBgColor(ColorUtil.getAccentColor())
        listview!!.setPopupTextColor(ColorUtil.getAccentColorSensitiveTextColor(this))

    }

    /**
     * super finishes the activity first; MainActivity is opened only if favourites were saved
     * earlier, otherwise the user leaves without choosing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (Paper.book().exist(SCData.FAVOURTE_GENRE_ONLINE_CATEGROY)) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Apply our theme.
        ThemeUtils.setTheme(this)

        // The translucent status bar and tint manager are set up only on KitKat before Lollipop,
        // the same case in which intilization shows the dummy status bar.
        if (!AppUtils.hasLollipop() && AppUtils.hasKitKat()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            mTintManager = SystemBarTintManager(this)
        }
        if (!AppUtils.hasKitKat()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        if (SettingsManager.getInstance().canTintNavBar()) {
            window.navigationBarColor = ColorUtil.getPrimaryColorDark(this)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_for_you_genre)

        // Order matters: intilization assigns the views and the empty mGenres that addEvents,
        // setToolbar and setAdapters then use.
        intilization()

        this.addEvents()
        this.setToolbar()
        this.setScreenName()
        this.setAdapters()

        // Remote information is fetched only when no favourite genres have been saved yet.
        if (!Paper.book().exist(SCData.FAVOURTE_GENRE_ONLINE_CATEGROY))
            MusicApplication.fetchInformationFromAws(this)


    }


    private fun setScreenName() {
    }


    interface GenreOnlineClickListener {
        fun onItemClicked(genre: MGenre, transitionView: View, type: String)
    }

    /**
     * Any action other than SCData.Action.ADD is treated as a removal; the contains checks keep
     * the list free of duplicates, as judged by MGenre equality.
     */
    override fun onItemClick(v: View, genere: MGenre, action: Int) {

        if (action == SCData.Action.ADD) {
            if (!selectedGenre.contains(genere)) {
                selectedGenre.add(genere)
            }
        } else {
            if (selectedGenre.contains(genere)) {
                selectedGenre.remove(genere)
            }
        }
    }


    /**
     * The toolbar home button closes the screen without saving and without opening MainActivity,
     * unlike the Back handling above.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    companion object {
        private val TAG = "ChooseGenreActivity"
    }



}

/*
 * Shows the store items saved in Paper storage as a two-column grid, or an empty-state message
 * when there are none, and passes a tapped item to MainActivity's purchase flow. onCreateView
 * inflates the layout once and keeps it in the view field, then sets up views, theming, the screen
 * name and the adapter in that order. onDestroyView takes the kept view out of its parent so the
 * next onCreateView can return it again. A preference listener registered during setup re-themes
 * the action bar, and onDestroy unregisters it.
 */
package com.calrelio.amp_library.ui.fragments.app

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
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.model.StoreItem
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.adapters.app.MarketItemAdapter
import com.calrelio.amp_library.ui.recyclerview.GridDividerDecoration
import com.calrelio.amp_library.utils.handlers.ActionBarUtil
import com.calrelio.amp_library.utils.handlers.AppUtils
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView
import io.paperdb.Paper

class MarketFragment : BaseFragment(), MarketItemAdapter.StoreItemListener {

    private var mPrefs: SharedPreferences? = null
    private var listview: FastScrollRecyclerView? = null
    private var mDummyStatusBar: FrameLayout? = null
    private var emptyView: View? = null
    private var emptyText: TextView? = null
    private var storeAdapter: MarketItemAdapter? = null
    private var storeList: List<StoreItem>? = null
    private var pageTitle: String? = null


    /**
     * Kept in a field so that onDestroy can unregister the same instance that intilization
     * registered.
     */
    private lateinit var mSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener


    private fun addEvents() {
        themeUIComponents()
    }


    private fun intilization(view: View) {

        // The page title comes from the bundle that newInstance builds, and !! throws if the
        // fragment was created without those arguments.
        pageTitle = arguments!!.getString(ARG_PAGE_TITLE)

        listview = view.findViewById<View>(R.id.recycler_view) as FastScrollRecyclerView
        emptyView = view.findViewById<View>(R.id.empty_layout)
        emptyText = emptyView!!.findViewById<View>(R.id.emptyTextView) as TextView
        emptyText!!.setText(R.string.no_info_found)
        val layoutManager = GridLayoutManager(activity, 2)
        listview!!.layoutManager = layoutManager
        listview!!.addItemDecoration(GridDividerDecoration(null, CONSTANTS.spacingInItemsGenrePlaylist, true))
        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity)

        // Lets the pool keep up to 50 spare views of view type 0, so fewer grid cells are inflated
        // while scrolling.
        listview!!.recycledViewPool.setMaxRecycledViews(0, 50)

        mDummyStatusBar = view.findViewById<View>(R.id.dummyStatusBar) as FrameLayout

        // Only the three theme colour keys trigger re-theming, and changes to any other preference
        // are ignored.
        mSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == "pref_theme_highlight_color" || key == "pref_theme_accent_color" || key == "pref_theme_white_accent") {
                themeUIComponents()
            }
        }

        setUpToolbar()
        mPrefs!!.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)
    }


    private fun populateData() {
        setScreenName()

    }

    private fun setAdapters() {
        // On the first call, an empty list is the default read, so missing data shows the empty
        // view instead of failing. For example, 3 stored items build the adapter and hide the
        // empty view, and 0 items show it.
        if (storeAdapter == null) {
            storeList = Paper.book().read("store_items", ArrayList<StoreItem>())
            if (storeList != null && storeList!!.size > 0) {
                storeAdapter = MarketItemAdapter(activity!!, storeList!!, this)
                listview!!.itemAnimator = DefaultItemAnimator()
                listview!!.adapter = storeAdapter
                emptyView!!.visibility = View.GONE
            } else {
                emptyView!!.visibility = View.VISIBLE
            }

        } else {
            emptyView!!.visibility = View.VISIBLE
        }
    }


    /**
     * Set Screen Name
     */
    private fun setScreenName() {
        // Only a MainActivity host gets the title, and any other context is skipped without error.
        if (getContext() is MainActivity) {
            (getContext() as MainActivity).onSectionAttached(pageTitle!!)
        }
    }


    /**
     * Set up the dummy status bar of the layout
     */
    private fun setUpToolbar() {
        // When this check passes, the placeholder bar is shown in the dark primary colour, and its
        // height is set to the status bar height converted to whole pixels.
        if (AppUtils.hasKitKat()) {
            mDummyStatusBar!!.visibility = View.VISIBLE
            mDummyStatusBar!!.setBackgroundColor(ColorUtil.getPrimaryColorDark(activity))
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ActionBarUtil.getStatusBarHeight(activity).toInt()
            )
            mDummyStatusBar!!.layoutParams = params
        }
    }

    /**
     * An alpha of 1.0 makes the action bar fully opaque each time the theme is applied.
     */
    private fun themeUIComponents() {
        (activity as MainActivity).setActionBarAlpha(1.0f, true)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    /**
     * Holds the root view after onDestroyView, which lets a later onCreateView reuse it.
     */
    internal var view: View? = null

    @SuppressLint("NewApi")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // When the fragment's view is created again, the cached view is returned without running
        // setup again, so no second listener or adapter is created.
        if (this.view == null) {
            this.view = inflater.inflate(R.layout.fragment_store, container, false)

            intilization(this.view!!)
            addEvents()
            populateData()
            setAdapters()
        }
        return this.view
    }


    override fun onDestroy() {
        mPrefs!!.unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (this.view != null) {
            // Android will not add a view that already has a parent, so the view is detached here
            // before it can be returned again.
            val parent = this.view!!.parent as ViewGroup
            parent.removeView(this.view)
        }

    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * MainActivity handles the whole purchase, and this fragment only passes along the activity
     * and the tapped item.
     */
    override fun onItemClick(storeItem: StoreItem) {
        (activity as MainActivity).purchaseUpgrade(activity!!, storeItem)
    }


    override fun onResume() {
        super.onResume()
        // Sends the title again each time the fragment returns to the foreground, for example
        // after another screen has changed it.
        setScreenName()
    }

    /**
     * Returns the fixed tag, not the page title passed in the arguments.
     */
    override fun screenName(): String {
        return TAG
    }


    companion object {
        val TAG = "Store Fragment"
        private const val ARG_PAGE_TITLE = "page_title"

        /**
         * The screenName given here is saved under ARG_PAGE_TITLE, and intilization later reads it
         * as pageTitle.
         */
        fun newInstance(screenName: String): MarketFragment {
            val fragment = MarketFragment()
            val args = Bundle()
            args.putString(ARG_PAGE_TITLE, screenName)
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Shows a grid of entries read from Paper's default book under the "moreapps" key. onCreateView
 * builds the scroll view once and keeps it in a field, and setAdapter attaches an adapter only
 * when the stored list has entries.
 */
package com.calrelio.amp_library.ui.fragments.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.ui.adapters.app.OtherAppsAdapter
import com.calrelio.amp_library.ui.recyclerview.GridDividerDecoration
import com.calrelio.amp_library.utils.handlers.ColorUtil
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView

import io.paperdb.Paper

class OtherAppsFragment : Fragment() {

    /**
     * Stays null until the first onCreateView call. Afterwards it holds the built view, so the
     * setup block is skipped on later calls.
     */
    private var recyclerView: FastScrollRecyclerView? = null

    private var otherAppsAdapter: OtherAppsAdapter? = null

    private fun setAdapter() {
        // Reading falls back to an empty list when nothing is stored. In that case no adapter is
        // set and the grid shows nothing.
        val list: ArrayList<ModelAmpApps> = Paper.book().read("moreapps", arrayListOf())
        if (list.size > 0) {
            otherAppsAdapter = OtherAppsAdapter(activity!!, list)
            recyclerView!!.isNestedScrollingEnabled = false
            recyclerView!!.adapter = otherAppsAdapter
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (recyclerView == null) {
            recyclerView = inflater.inflate(R.layout.fragment_recycler_non_effect, container, false) as FastScrollRecyclerView

            val layoutManager = GridLayoutManager(activity, CONSTANTS.numberOfItemsMoreApps)
            recyclerView!!.layoutManager = layoutManager
            recyclerView!!.setThumbColor(ColorUtil.getAccentColor())
            recyclerView!!.isNestedScrollingEnabled = false

            recyclerView!!.addItemDecoration(GridDividerDecoration(null, CONSTANTS.spacingInItemsGenrePlaylist, true))

            // This call has to come after recyclerView is assigned, because setAdapter
            // dereferences it with !!.
            setAdapter()
        }

        // Later calls return this same view without building it again.
        return recyclerView
    }

    companion object {
        fun newInstance(): Fragment = OtherAppsFragment()
    }
}

/*
 * Shows the mood playlists that Paper stores under the "moods" key as a grid, and passes a tapped
 * mood to MainActivity. The RecyclerView is built once, on the first onCreateView, and reused for
 * later views of the same instance; onDestroyView only detaches it from its parent. load() refills
 * the moods list from storage and notifies the adapter. It runs when the grid is built, and again
 * whenever the default preferences report a change to the "moods" key, from registration in
 * onCreateView until onDestroy.
 */
package com.calrelio.amp_library.ui.fragments.soundcloud

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.MusicApplication
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.model.Moods.MoodsData
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.adapters.soundcloud.FavMoodSCAdapter
import com.calrelio.amp_library.ui.fragments.app.BaseFragment
import com.calrelio.amp_library.ui.recyclerview.GridDividerDecoration
import com.calrelio.amp_library.utils.handlers.ThemeUtils
import io.paperdb.Paper

/**
 * The mood playlists that MusicApplication keeps under "moods"; a tap opens the mood's tracks.
 */
class MoodsSCFragment : BaseFragment(), FavMoodSCAdapter.FavItemListener {

    /**
     * The adapter is given this same list object, so load() refills it in place and then notifies
     * the adapter.
     */
    private val moods = ArrayList<MoodsData>()
    private var list: RecyclerView? = null
    private var prefs: SharedPreferences? = null

    // Kept in a field: the preferences hold their listeners weakly.
    private val moodsLoaded = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> if (key == "moods") load() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The guard means the grid, the preference listener and the first load happen once per
        // fragment instance; a later view creation returns the cached grid as it stands.
        if (list == null) {
            list = RecyclerView(inflater.context)
            list!!.layoutManager = GridLayoutManager(activity, CONSTANTS.numberOfItemsPerRowInGenrePlaylist)
            list!!.addItemDecoration(GridDividerDecoration(null, CONSTANTS.spacingInItemsGenrePlaylist, true))
            list!!.adapter = FavMoodSCAdapter(activity!!, moods, this)
            ThemeUtils.themeRecyclerView(list)
            prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            prefs!!.registerOnSharedPreferenceChangeListener(moodsLoaded)
            load()
            // A fetch starts only when storage held no moods; the preference listener reloads the
            // grid if the "moods" key changes later.
            if (moods.isEmpty()) MusicApplication.fetchSoundCloudDataMoods(activity!!, false)
        }
        return list
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (list?.parent as? ViewGroup)?.removeView(list)
    }

    override fun onDestroy() {
        // Unregistered here, not in onDestroyView, so the grid keeps updating while the fragment
        // lives without a view.
        prefs?.unregisterOnSharedPreferenceChangeListener(moodsLoaded)
        super.onDestroy()
    }

    private fun load() {
        moods.clear()
        // An empty list is the default, so a missing key leaves the grid empty.
        moods.addAll(Paper.book().read("moods", ArrayList<MoodsData>())!!)
        list?.adapter?.notifyDataSetChanged()
    }

    /**
     * The cast throws if the host is not MainActivity.
     */
    override fun onItemClick(v: View, moodsData: MoodsData) = (activity as MainActivity).onItemClicked(moodsData)

    override fun screenName() = "MoodsSCFragment"

    companion object {
        fun newInstance(title: String) = MoodsSCFragment().apply { arguments = Bundle().apply { putString("page_title", title) } }
    }
}

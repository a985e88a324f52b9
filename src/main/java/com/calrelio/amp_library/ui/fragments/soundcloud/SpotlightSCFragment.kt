/*
 * Rebuilds the spotlight page on every resume. buildSections clears the sections layout and makes
 * a Section for each of four kinds. It drops those whose show preference is false (true by
 * default), sorts the rest by their stored order or their default order, and runs each build. Each
 * build reads its items from Paper storage or PlaylistUtil and hands them to addSection. The root
 * view is inflated once and detached from its parent in onDestroyView so it can be returned again,
 * and the options menu's dialog triggers a rebuild.
 */
package com.calrelio.amp_library.ui.fragments.soundcloud

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calrelio.amp_library.R
import com.calrelio.amp_library.constants.CONSTANTS
import com.calrelio.amp_library.data.SCData
import com.calrelio.amp_library.model.MGenre
import com.calrelio.amp_library.model.Moods.MoodsData
import com.calrelio.amp_library.model.Singers.SingersInfo
import com.calrelio.amp_library.model.soundcloud.getSoundCloudTracksResponse.SongOnline
import com.calrelio.amp_library.ui.activities.MainActivity
import com.calrelio.amp_library.ui.adapters.app.CardAdapter
import com.calrelio.amp_library.ui.adapters.app.SpotlightPrefAdapter
import com.calrelio.amp_library.ui.adapters.soundcloud.FavArtistSCAdapter
import com.calrelio.amp_library.ui.adapters.soundcloud.FavGenreSCAdapter
import com.calrelio.amp_library.ui.adapters.soundcloud.FavMoodSCAdapter
import com.calrelio.amp_library.ui.dialogs.showSpotlightDialog
import com.calrelio.amp_library.ui.fragments.app.BaseFragment
import com.calrelio.amp_library.utils.handlers.PlaylistUtil
import io.paperdb.Paper

/**
 * The online home's spotlight: a row each of the favourite artists, the recently played tracks,
 * the favourite genres and the favourite moods, in the order and with the sections the user chose
 * (SpotlightPrefAdapter's settings). Rows with nothing in them are left out.
 */
class SpotlightSCFragment : BaseFragment() {

    private var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) rootView = inflater.inflate(R.layout.fragment_spotlight_sc, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (rootView?.parent as? ViewGroup)?.removeView(rootView)
    }

    override fun onResume() {
        super.onResume()
        buildSections()
    }

    /**
     * show and order are preference keys; defaultOrder applies when no order is stored, and build
     * adds the row to the layout.
     */
    private class Section(val show: String, val order: String, val defaultOrder: Int, val build: () -> Unit)

    private fun buildSections() {
        val activity = activity as MainActivity
        val sections = rootView!!.findViewById<LinearLayout>(R.id.sections)
        /**
         * Cleared first because onResume and the dialog callback both rebuild into this same
         * layout.
         */
        sections.removeAllViews()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val favourite = getString(R.string.fav_title_s) + " "
        /**
         * Example: with no stored orders the rows come genres 0, artists 1, moods 2, recently
         * played 4; storing 3 under fav_genre_order moves genres between moods and recently
         * played.
         */
        listOf(
                Section(SpotlightPrefAdapter.SHOW_FAV_GENRE, "fav_genre_order", 0) {
                    val title = favourite + getString(R.string.genres_title)
                    // An empty list is the default, so a missing key gives no genre row.
                    val genres = Paper.book().read(SCData.FAVOURTE_GENRE_ONLINE_CATEGROY, ArrayList<MGenre>())!!
                    addSection(sections, title, genres, FavGenreSCAdapter(this, genres, object : FavGenreSCAdapter.ItemListener {
                        override fun onItemClick(view: View, genre: MGenre, position: Int) = activity.onItemClicked(genre, view, null)
                    })) { GenreSCCategroyFragment.newInstance(title, CONSTANTS.PLAYER_TYPE.SOUNDCLOUD, CONSTANTS.Type.FAV_LIST) }
                },
                Section(SpotlightPrefAdapter.SHOW_FAV_ARTIST, "fav_artist_order", 1) {
                    val title = getString(R.string.fav_artist_title)
                    val artists = Paper.book().read("favorites_artists", ArrayList<SingersInfo>())!!
                    addSection(sections, title, artists, FavArtistSCAdapter(activity, artists, object : FavArtistSCAdapter.FavItemListener {
                        override fun onItemClick(v: View, artist: SingersInfo) = activity.onItemClicked(artist, false)
                    })) { ArtistsSCFragment.newInstance(CONSTANTS.Type.FAV_LIST, title) }
                },
                Section(SpotlightPrefAdapter.SHOW_FAV_MOOD, "fav_mood_order", 2) {
                    val title = favourite + getString(R.string.moods)
                    val moods = Paper.book().read("FAVOURTE_MOODS_DATA", ArrayList<MoodsData>())!!
                    addSection(sections, title, moods, FavMoodSCAdapter(activity, moods, object : FavMoodSCAdapter.FavItemListener {
                        override fun onItemClick(v: View, moodsData: MoodsData) = activity.onItemClicked(moodsData)
                    })) { FavMoodsSCFragment.newInstance(CONSTANTS.Type.FAV_LIST, title) }
                },
                Section(SpotlightPrefAdapter.SHOW_RECENTLY_PLAYED, "recently_played_order", 4) {
                    // Uses the songs of the online playlist whose id is RECENTLY_PLAYED, or none
                    // if there is no such playlist; this row gets no "more" button.
                    val songs = PlaylistUtil.getPlaylistsOnline().playlistObjects
                            .firstOrNull { it.id == PlaylistUtil.RECENTLY_PLAYED }?.songOnlines ?: emptyList<SongOnline>()
                    addSection(sections, getString(R.string.recently_played), songs, object : CardAdapter<SongOnline>(activity, songs) {
                        override fun title(item: SongOnline) = item.title

                        override fun image(item: SongOnline) = item.artwork_url

                        // Playback gets the whole row list and the tapped index.
                        override fun onClick(view: View, item: SongOnline, position: Int) = activity.playOnline(songs, position)
                    }, null)
                }
        ).filter { prefs.getBoolean(it.show, true) }.sortedBy { prefs.getInt(it.order, it.defaultOrder) }.forEach { it.build() }
        /**
         * Counts only rows actually added, so hidden sections and empty ones both lead to the
         * empty text.
         */
        rootView!!.findViewById<View>(R.id.empty_text).visibility = if (sections.childCount == 0) View.VISIBLE else View.GONE
    }

    /**
     * A titled row of the items, left out when there are none; "more" opens the full list.
     */
    private fun addSection(parent: LinearLayout, title: String, items: List<*>, adapter: RecyclerView.Adapter<*>, more: (() -> BaseFragment)?) {
        // Empty rows are skipped before anything is inflated.
        if (items.isEmpty()) return
        val section = layoutInflater.inflate(R.layout.section_horizontal, parent, false)
        section.findViewById<TextView>(R.id.text1).text = title
        // The !! in the click handler is reached only when more was given, since the button is
        // hidden otherwise; the full list opens with the row's title.
        section.findViewById<View>(R.id.more).apply {
            visibility = if (more == null) View.GONE else View.VISIBLE
            setOnClickListener { (activity as MainActivity).swapFragments(more!!(), true, title) }
        }
        section.findViewById<RecyclerView>(R.id.listview).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // Inside apply the bare name adapter means the parameter, so this.adapter sets the
            // RecyclerView's own property.
            this.adapter = adapter
        }
        parent.addView(section)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Adds a "sections" item each time the menu is created.
        menu.add(Menu.NONE, R.id.action_sections, Menu.NONE, R.string.sections)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_sections) return super.onOptionsItemSelected(item)
        // The dialog's callback rebuilds the page so changed show and order settings apply at
        // once.
        showSpotlightDialog(requireContext()) { buildSections() }
        return true
    }

    override fun screenName() = "SpotlightSCFragment"

    companion object {
        fun newInstance(title: String) = SpotlightSCFragment().apply { arguments = Bundle().apply { putString("page_title", title) } }
    }
}

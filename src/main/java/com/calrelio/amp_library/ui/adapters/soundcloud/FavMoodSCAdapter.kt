/*
 * Shows mood playlists as CardAdapter cards of playlist name and artwork, and hands a tapped mood
 * with its view to the FavItemListener. The card's position is not passed on.
 */
package com.calrelio.amp_library.ui.adapters.soundcloud

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.calrelio.amp_library.model.Moods.MoodsData
import com.calrelio.amp_library.ui.adapters.app.CardAdapter

/**
 * Mood playlists, each with its artwork.
 */
class FavMoodSCAdapter(activity: FragmentActivity, moods: List<MoodsData>, private val listener: FavItemListener) :
        CardAdapter<MoodsData>(activity, moods) {

    override fun title(item: MoodsData) = item.playlistName

    override fun image(item: MoodsData) = item.playlistArtwork

    override fun onClick(view: View, item: MoodsData, position: Int) = listener.onItemClick(view, item)

    interface FavItemListener {
        fun onItemClick(v: View, moodsData: MoodsData)
    }
}

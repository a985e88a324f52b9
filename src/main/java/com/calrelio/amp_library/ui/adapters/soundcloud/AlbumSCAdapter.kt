/*
 * Supplies CardAdapter with an artist's albums or playlists: each card gets the item's title and
 * artwork URL, and a tap hands the item and its position to the ItemListener. A null list is
 * replaced by an empty ArrayList, so the adapter starts with no cards instead of failing.
 */
package com.calrelio.amp_library.ui.adapters.soundcloud

import android.content.Context
import android.view.View
import com.calrelio.amp_library.model.soundcloud.GetPlaylistsByArtist.GetPlaylistsByArtist
import com.calrelio.amp_library.ui.adapters.app.CardAdapter

/**
 * An artist's albums or playlists.
 */
class AlbumSCAdapter(context: Context, albums: MutableList<GetPlaylistsByArtist>?, private val listener: ItemListener) :
        CardAdapter<GetPlaylistsByArtist>(context, albums ?: ArrayList()) {

    override fun title(item: GetPlaylistsByArtist) = item.title

    override fun image(item: GetPlaylistsByArtist) = item.artwork_url

    override fun onClick(view: View, item: GetPlaylistsByArtist, position: Int) = listener.onItemClick(item, position)

    interface ItemListener {
        fun onItemClick(playlistsByArtist: GetPlaylistsByArtist, position: Int)
    }
}

package com.calrelio.amp_library.ui.adapters.youtube

import android.content.Context
import android.view.View

import com.calrelio.amp_library.paper.models.playlists.PlaylistObject

import rx.functions.Action1

/**
 * The video playlists of the add-to-playlist dialog, without overflow buttons: a tap picks one.
 */
class PlaylistYTDialogAdapter(context: Context, playlists: List<PlaylistObject>, onPicked: Action1<PlaylistObject>) :
        PlaylistYoutubeAdapter(context, playlists, object : PlaylistYoutubeAdapter.PlaylistYoutubeItemListener {
            override fun onItemClick(playlistObject: PlaylistObject, v: View, pos: Int) = onPicked.call(playlistObject)

            override fun onOverflowClick(playlistObject: PlaylistObject, v: View, pos: Int) {}
        }) {

    override val showOverflow = false

    /**
     * A screen that can open the dialog.
     */
    interface PlaylistYoutubeItemListener
}

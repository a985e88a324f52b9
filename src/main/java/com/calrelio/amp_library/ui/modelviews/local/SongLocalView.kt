/*
 * Song row with view type 2: the name, "artist · album" as the subtitle, and album art looked up
 * by album id. Its holders receive the given MultiSelector.
 */
package com.calrelio.amp_library.ui.modelviews.local

import android.view.ViewGroup
import com.bignerdranch.android.multiselector.MultiSelector
import com.bumptech.glide.RequestManager
import com.calrelio.amp_library.model.Song

class SongLocalView(song: Song, private val multiSelector: MultiSelector, requestManager: RequestManager) :
        LocalItemView<Song>(song, 2, requestManager) {

    override val title get() = item.name

    override val subtitle get() = "${item.artistName} · ${item.albumName}"

    override val art get() = albumArt(item.albumId)

    override fun getViewHolder(parent: ViewGroup) = ViewHolder(inflate(parent), multiSelector)
}
